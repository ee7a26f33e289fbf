/*
 * Shows the player's video container in a separate top-level window and puts it back when that
 * window is closed. The constructor moves the container into this frame, sized to the frame minus
 * its insets, and processEvent refits it on each resize. dispose returns the container to the
 * player and resets its size. The static savedBounds carries the frame's last bounds from one
 * opening to the next, and the package-visible contentBounds holds the latest video area.
 */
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
  private VideoContainer container;
  private ztmPlayer player;

  FullScreenFrame(ztmPlayer player)
  {
    this.container = player.container;
    // Set first: the frame's events reach processEvent as soon as it is shown.
    this.player = player;

    setLayout(null);
    setTitle(player.title);
    // pack creates the native window, so getInsets after it gives the real border sizes.
    pack();

    this.insets = getInsets();
    this.horizontalInset = (this.insets.left + this.insets.right);
    this.verticalInset = (this.insets.top + this.insets.bottom);
    setBackground(this.container.getBackground());

    // The first opening centres a frame twice videoWidth by videoHeight; later openings reuse the
    // bounds saved by dispose.
    if (null == savedBounds) {
      contentBounds = new Rectangle(this.insets.left, this.insets.top, player.videoWidth << 1, player.videoHeight << 1);

      savedBounds = new Rectangle(this.horizontalInset + contentBounds.width, this.verticalInset + contentBounds.height);
      try
      {
        Dimension screen = getToolkit().getScreenSize();
        // Subtraction binds before the shift, so this halves the free space: a 1024-wide screen
        // and 640-wide content give x 192. If the toolkit throws, the frame stays at 0, 0.
        savedBounds.x = (screen.width - contentBounds.width >> 1);
        savedBounds.y = (screen.height - contentBounds.height >> 1);
      } catch (Exception e) {
      }
    }
    setBounds(savedBounds);

    this.container.setKeepAspect(true);
    int i = getSize().width - this.horizontalInset;
    int j = getSize().height - this.verticalInset;
    this.container.setBounds(this.insets.left, this.insets.top, i, j);

    add(this.container);

    // Enables every event mask, so processEvent gets window and resize events without any
    // listeners.
    enableEvents(-1L);

    setVisible(true);
    requestFocus();
  }

  public final synchronized void dispose()
  {
    // Saved before hiding, so the next opening reuses this position and size.
    savedBounds = getBounds();

    setVisible(false);
    // Adding the container to the player takes it out of this frame.
    this.player.add(this.container);
    this.player.fullScreenFrame = null;
    this.player.hide_fscreen();
    this.container.setVideoSize(this.player.videoWidth, this.player.videoHeight);
    this.container.setBounds(0, 0, this.player.getSize().width, this.player.getSize().height);
    this.container.repaint();

    super.dispose();
  }

  protected final void processEvent(AWTEvent event) {
    int i = event.getID();

    if ((event instanceof WindowEvent)) {
      if (WindowEvent.WINDOW_CLOSING == i) {
        dispose();
        return;
      }
    } else if ((event instanceof ComponentEvent)) {
      // The container is refitted inside the insets.
      if (ComponentEvent.COMPONENT_RESIZED == i) {
        int j = getSize().width - this.horizontalInset;
        int k = getSize().height - this.verticalInset;
        this.container.setBounds(this.insets.left, this.insets.top, j, k);

        contentBounds = this.player.videoCanvas.getBounds();

        return;
      }
    }
    super.processEvent(event);
  }
}
