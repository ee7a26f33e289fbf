package unnamed;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowEvent;

class FullScreenFrame extends Frame
{
  private static Rectangle savedBounds;
  static Rectangle contentBounds;
  private Insets insets;
  private int horizontalInset;
  private int verticalInset;
  private VideoContainer canvas;
  private ztmPlayer player;

  FullScreenFrame(ztmPlayer paramztmPlayer)
  {
    this.canvas = paramztmPlayer.container;
    // Set first: the frame's events reach processEvent as soon as it is shown.
    this.player = paramztmPlayer;

    setLayout(null);
    setTitle(paramztmPlayer.title);
    // Packing gives the frame a peer, so getInsets returns its real borders.
    pack();

    this.insets = getInsets();
    this.horizontalInset = (this.insets.left + this.insets.right);
    this.verticalInset = (this.insets.top + this.insets.bottom);
    setBackground(this.canvas.getBackground());

    // The first opening centres a frame twice videoWidth by videoHeight; later openings reuse the
    // bounds saved by dispose.
    if (null == savedBounds) {
      contentBounds = new Rectangle(this.insets.left, this.insets.top, paramztmPlayer.videoWidth << 1, paramztmPlayer.videoHeight << 1);

      savedBounds = new Rectangle(this.horizontalInset + contentBounds.width, this.verticalInset + contentBounds.height);
      try
      {
        Dimension localDimension = getToolkit().getScreenSize();
        // Example: a 1280-wide screen and 640-wide content give x 320.
        savedBounds.x = (localDimension.width - contentBounds.width >> 1);
        savedBounds.y = (localDimension.height - contentBounds.height >> 1);
      } catch (Exception localException) {
      }
    }
    setBounds(savedBounds);

    this.canvas.setKeepAspect(true);
    int i = getSize().width - this.horizontalInset;
    int j = getSize().height - this.verticalInset;
    this.canvas.setBounds(this.insets.left, this.insets.top, i, j);

    add(this.canvas);

    // Turns on every event mask, so processEvent receives events without listeners.
    enableEvents(-1L);

    setVisible(true);
    requestFocus();
  }

  public final synchronized void dispose()
  {
    // Saved before hiding, so the next frame reopens with the same size and position.
    savedBounds = getBounds();

    setVisible(false);
    this.player.add(this.canvas);
    this.player.fullScreenFrame = null;
    this.player.hide_fscreen();
    this.canvas.setVideoSize(this.player.videoWidth, this.player.videoHeight);
    this.canvas.setBounds(0, 0, this.player.getSize().width, this.player.getSize().height);
    this.canvas.repaint();

    super.dispose();
  }

  protected final void processEvent(AWTEvent paramAWTEvent) {
    int i = paramAWTEvent.getID();

    if ((paramAWTEvent instanceof WindowEvent)) {
      // 201 is WINDOW_CLOSING.
      if (201 == i) {
        dispose();
        return;
      }
    } else if ((paramAWTEvent instanceof ComponentEvent)) {
      // 101 is COMPONENT_RESIZED; the canvas is refitted inside the insets.
      if (101 == i) {
        int j = getSize().width - this.horizontalInset;
        int k = getSize().height - this.verticalInset;
        this.canvas.setBounds(this.insets.left, this.insets.top, j, k);

        contentBounds = this.player.videoCanvas.getBounds();

        return;
      }
    }
    super.processEvent(paramAWTEvent);
  }
}
