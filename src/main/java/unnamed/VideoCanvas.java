package unnamed;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * The canvas the video is shown on: it paints the current frame scaled to its bounds. Its own size,
 * the video's, is the one last given to setSize(w, h).
 */
public class VideoCanvas extends Canvas {
    private final Dimension own = new Dimension();

    // the frame shown
    volatile Image frame;

    public void setSize(int w, int h) {
        own.setSize(w, h);
        super.setSize(w, h);
    }

    final Dimension videoSize() {
        return new Dimension(own);
    }

    public final void update(Graphics g) {
        this.paint(g);
    }

    public final void paint(Graphics g) {
        if (null != frame) {
            g.drawImage(frame, 0, 0, getWidth(), getHeight(), null);
        } else {
            g.clearRect(0, 0, getWidth(), getHeight());
        }
    }

    // Makes an image to decode frames into.
    static Image newImage(int w, int h, int type) {
        return new BufferedImage(w, h, type);
    }

    // The pixels of an image made by newImage(w, h, type).
    static int[] pixels(Image image) {
        return ((DataBufferInt) ((BufferedImage) image).getRaster().getDataBuffer()).getData();
    }
}
