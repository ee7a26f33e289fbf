/*
 * Draws a strip of four parts along one edge of the movie and passes presses on them to the
 * player. The edge comes from the controls parameter; the parts are built only after the
 * MediaTracker has waited on every image, and thickness, the strip's depth, is the largest part
 * size across that edge. setBounds lays the parts end to end along the strip at their own sizes,
 * and paint fills the strip's background before the parts paint over it. The mute button and the
 * volume bar have their own listeners, each given this object.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * The controls: a strip along one edge of the movie with the play/pause button, the position bar,
 * the mute button and the volume bar. It covers the whole movie and hears its mouse.
 */
public class Controls extends Container implements MouseListener, MouseMotionListener {
    private static final Color background = Color.darkGray;

    private ztmPlayer player;
    private MediaTracker tracker;

    // 0 top, 1 bottom, 2 left, 3 right
    private int placement;
    private int thickness;

    ImagePanel play;
    ProgressBar position;
    ImagePanel mute;
    private ProgressBar volume;
    private Component[] parts;

    Controls(ztmPlayer player) {
        this.player = player;
        tracker = new MediaTracker(this);
        // indexOf gives -1 for a missing or unlisted value, matched case-sensitively, so the strip
        // then goes to the bottom.
        placement = java.util.Arrays.asList("top", "bottom", "left", "right")
                .indexOf(player.getParameter("controls"));
        if (0 > placement) {
            placement = 1;
        }

        play = new ImagePanel(image("pause.png"), image("play.png"), this);
        mute = new ImagePanel(image("mute.png"), image("sound.png"), this);
        Image[] bar = { image("bar.png"), image("barfill.png"), image("track.png"), image("thumb.png"),
            image("volume.png"), image("volumefill.png") };
        // Every image has tracker id 0, so this waits for all six; an interrupt ends the wait and
        // building goes on.
        try {
            tracker.waitForAll();
        } catch (InterruptedException ie) {
        }
        position = new ProgressBar(bar[0], bar[1], bar[2], bar[3], player, -1, 0);
        volume = new ProgressBar(bar[4], bar[5], bar[2], bar[3], player, -1, 0);
        // Only the volume bar is enabled here, and it starts at the player's volume.
        volume.setEnabled(true);
        volume.setProgress(player.volume);

        play.addMouseListener(this);
        position.addMouseListener(this);
        mute.addMouseListener(new MuteListener(this));
        volume.addMouseListener(new VolumeListener(this));

        parts = new Component[] { play, position, mute, volume };
        for (Component c : parts) {
            // Example: along the top with part heights 20, 16, 20 and 12, thickness ends at 20.
            thickness = Math.max(thickness, 2 > placement ? c.getSize().height : c.getSize().width);
            add(c);
        }
    }

    private Image image(String name) {
        Image im = getToolkit().getImage(Controls.class.getResource(name));
        tracker.addImage(im, 0);
        return im;
    }

    // The controls are shown, so room is kept for them.
    final boolean shown() {
        return true;
    }

    final int placement() {
        return placement;
    }

    final int thickness() {
        return thickness;
    }

    // Lines the parts up in the strip.
    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
        // Example: bottom placement in a 320 by 240 area with thickness 20 puts every part at y
        // 220, each at an x past the widths before it.
        int at = 0;
        for (Component c : parts) {
            int w = c.getSize().width, h = c.getSize().height;
            if (2 > placement) {
                c.setBounds(at, 0 == placement ? 0 : height - thickness, w, h);
                at += w;
            } else {
                c.setBounds(2 == placement ? 0 : width - thickness, at, w, h);
                at += h;
            }
        }
    }

    public void paint(Graphics g) {
        Rectangle strip = new Rectangle(0, 0, getWidth(), getHeight());
        if (2 > placement) {
            strip.height = thickness;
            strip.y = 0 == placement ? 0 : getHeight() - thickness;
        } else {
            strip.width = thickness;
            strip.x = 2 == placement ? 0 : getWidth() - thickness;
        }
        g.setColor(background);
        g.fillRect(strip.x, strip.y, strip.width, strip.height);
        super.paint(g);
    }

    // Paints the strip's background behind a part.
    final void paintBackground(Graphics g) {
        // Only the clip area is filled, so with no clip nothing is painted.
        Rectangle r = g.getClipBounds();
        if (null != r) {
            g.setColor(background);
            g.fillRect(r.x, r.y, r.width, r.height);
        }
    }

    static ztmPlayer player(Controls h) {
        return h.player;
    }

    static ProgressBar volume(Controls h) {
        return h.volume;
    }

    // The play button starts, pauses or resumes; a press on the position bar seeks there.
    public void mousePressed(MouseEvent me) {
        if (me.getSource() == play) {
            player.playPressed();
        } else if (me.getSource() == position) {
            // The fraction is the press's x past the bar's origin over its travel, e.g. x 70,
            // origin 10 and travel 120 give 0.5; it is not clamped here.
            player.positionPressed((float) (me.getX() - position.getOriginX()) / position.getTravel());
        }
    }

    /**
     * Only presses act; the other mouse and motion events are ignored.
     */
    public void mouseReleased(MouseEvent me) {
    }

    public void mouseClicked(MouseEvent me) {
    }

    public void mouseEntered(MouseEvent me) {
    }

    public void mouseExited(MouseEvent me) {
    }

    public void mouseMoved(MouseEvent me) {
    }

    public void mouseDragged(MouseEvent me) {
    }
}
