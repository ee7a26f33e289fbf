/*
 * Paints a progress bar into an offscreen buffer the size of the background image, then copies
 * that buffer over the controls' background. setProgress clamps a fraction to 0..1 and maps it to
 * revealWidth pixels over travel. paint shows the overlay cropped to originX + revealWidth and a
 * marker at that position: trackImage at zero, thumb otherwise. setEnabled(false) hides overlay
 * and marker and resets the position.
 */
package unnamed;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

/**
 * The Canvas on which to draw the progress bar.
 */
public class ProgressBar extends Canvas {
    private Image buffer;
    private Graphics bufferGraphics;
    private Image background;
    private Image overlay;
    private Image trackImage;
    private Image thumb;
    private boolean enabled;

    private int imageWidth;
    private int imageHeight;

    // Half the width of the track image
    private int margin = 2;

    private int travel;
    private int originX;
    private int visibleWidth;

    private int revealWidth;
    private ztmPlayer player;

    ProgressBar(Image background, Image overlay, Image trackImage, Image thumb, ztmPlayer player, int offsetX, int width) {
        this.player = player;
        this.background = background;
        this.overlay = overlay;
        this.trackImage = trackImage;
        this.thumb = thumb;
        this.margin = this.trackImage.getWidth(null) >> 1;
        this.imageWidth = this.background.getWidth(null);
        this.imageHeight = this.background.getHeight(null);
        this.buffer = this.player.createImage(this.imageWidth, this.imageHeight);
        this.bufferGraphics = this.buffer.getGraphics();
        // The given offset and width are used only when both are valid. Otherwise they come from
        // the image; for example, a background 100 wide with a trackImage 8 wide gives margin 4,
        // originX 6 and visibleWidth 88.
        if (0 <= offsetX && 0 < width) {
            originX = offsetX;
            visibleWidth = width;
        } else {
            originX = 2 + margin;
            visibleWidth = imageWidth - originX - originX;
        }
        // With the example numbers, travel is 88 - 6 = 82 pixels.
        travel = visibleWidth - originX;
        super.setSize(this.getSize());
    }

    final int getTravel() {
        return travel;
    }

    final int getOriginX() {
        return originX;
    }

    final void setProgress(float fraction) {
        if (1F < fraction) {
            fraction = 1F;
        } else if (0F > fraction) {
            fraction = 0F;
        }

        // For example, fraction 0.5 with travel 82 gives revealWidth 41.
        revealWidth = (int) (fraction * travel);
        repaint();
    }

    public final void update(Graphics g) {
        this.paint(g);
    }

    public final void paint(Graphics g) {
        bufferGraphics.drawImage(this.background, 0, 0, null);
        if (enabled) {
            if (0 < revealWidth) {
                // Below the full width, the overlay is drawn into a temporary image only originX +
                // revealWidth wide, which crops it before it is copied onto the buffer.
                if (revealWidth >= visibleWidth) {
                    bufferGraphics.drawImage(overlay, 0, 0, null);
                } else {
                    Image buffer2 = createImage(originX + revealWidth, imageHeight);
                    if (null != buffer2) {
                        Graphics g2 = buffer2.getGraphics();
                        g2.drawImage(overlay, 0, 0, null);
                        bufferGraphics.drawImage(buffer2, 0, 0, null);
                        g2.dispose();
                        buffer2.flush();
                        g2 = null;
                    }
                }
            }
        }
        if (enabled) {
            // The marker's left edge sits at originX - margin + revealWidth, so a marker 2 *
            // margin wide is centred on the filled edge.
            bufferGraphics.drawImage(((0 == revealWidth) ? trackImage : thumb),
                originX - margin + revealWidth, 0, this);
        }
        player.controls.paintBackground(g);
        g.drawImage(buffer, 0, 0, null);
    }

    public final void setEnabled(boolean enable) {
        enabled = enable;
        if (!enable) {
            // Resetting the position means that enabling again starts with the track image at the
            // origin until setProgress is called.
            revealWidth = 0;
        }
        repaint();
    }

    public final Dimension getSize() {
        return new Dimension(imageWidth, imageHeight);
    }
}
