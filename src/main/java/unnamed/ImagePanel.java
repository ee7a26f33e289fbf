/*
 * Draws one of two fixed images at the origin over the background that controls paints, and
 * setEnabled picks which one and repaints.
 */
package unnamed;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

/**
 *
 * A Canvas that shows one of two images.
 *
 */
public class ImagePanel extends Canvas {
    private Image imageA;
    private Image imageB;
    private Controls controls;
    private boolean useAlt;

    ImagePanel(Image a, Image b, Controls controls) {
        imageA = a;
        imageB = b;
        this.controls = controls;
    }

    /**
     * Calling paint directly skips Canvas's default clear, so the controls background is the only
     * fill under the image.
     */
    public final void update(Graphics g) {
        this.paint(g);
    }

    public final void paint(Graphics g) {
        controls.paintBackground(g);
        // True draws the first constructor image and false, the default, draws the second.
        if (useAlt) {
            g.drawImage(imageA, 0, 0, null);
        } else {
            g.drawImage(imageB, 0, 0, null);
        }
    }

    public final void setEnabled(boolean b) {
        useAlt = b;
        repaint();
    }

    /**
     * The size always comes from the first image, whichever one is shown.
     */
    public final Dimension getSize() {
        return new Dimension(imageA.getWidth(this), imageA.getHeight(this));
    }
}
