/*
 * Drives a ready player through its control strip with mouse events and checks the layout, pixel
 * colours, player state, full-screen frame and followed links. Each case builds the player with
 * ready(movie, params) from PlayerCase, and close() ends it so that a loop can build another.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;

import org.junit.Test;

public class ControlsTest extends PlayerCase {

    /**
     * dispatchEvent runs the listeners on the calling thread, so the asserts right after see their
     * effect; every event uses button 1 with a click count of 1.
     */
    private static void mouse(Component c, int id, int x, int y) {
        c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1));
    }

    @Test
    public void theStripLiesAlongTheEdgeNamed() throws Exception {
        File movie = movie(false);
        String[] where = { "top", "bottom", "left", "right" };
        // For left and right, the 240-pixel width minus the 160-pixel video leaves an 80-pixel
        // strip, so a left strip puts the video at x 80. For top and bottom, the 136-pixel height
        // minus 120 leaves 16, so a top strip puts it at y 16.
        Rectangle[] video = { new Rectangle(0, 16, 160, 120), new Rectangle(0, 0, 160, 120),
            new Rectangle(80, 0, 160, 120), new Rectangle(0, 0, 160, 120) };
        Point[] mute = { new Point(96, 0), new Point(96, 120), new Point(0, 32), new Point(160, 32) };
        for (int i = 0; i < where.length; i++) {
            // The top and bottom edges get a 160x136 applet, the side edges a 240x120 one.
            ready(movie, "controls=" + where[i], 2 > i ? "width=160" : "width=240", 2 > i ? "height=136" : "height=120");
            assertEquals(where[i], video[i], player.videoCanvas.getBounds());
            assertEquals(where[i], mute[i], player.controls.mute.getLocation());
            close();
        }
    }

    @Test
    public void muteAndVolumeFollowTheCallsAndTheButtons() throws Exception {
        // Java Sound mode makes play create a JavaSoundWriter, whose muted flag is checked below.
        ztmPlayer.soundMode = 2;
        ready(movie(true));
        player.start_playback();
        await("plays", 5000, () -> null != player.writer);
        player.toggle_mute();
        assertTrue(player.muted && player.writer.muted);
        assertEquals("mute image", 0xff6060, colour(player.controls.mute, 4, 8));
        // A click on the mute button undoes the toggle_mute call above.
        mouse(player.controls.mute, MouseEvent.MOUSE_CLICKED, 8, 8);
        assertFalse(player.muted || player.writer.muted);
        assertEquals("sound image", 0x60a0ff, colour(player.controls.mute, 4, 8));

        player.set_volume(0.25F);
        assertEquals(0.25F, player.volume, 0F);
        ProgressBar volume = Controls.volume(player.controls);
        // Pressing at the origin plus half the travel gives 0.5 through VolumeListener. The
        // tolerance covers integer halving: with a travel of 81, the press gives 40 / 81, about
        // 0.494.
        mouse(volume, MouseEvent.MOUSE_PRESSED, volume.getOriginX() + volume.getTravel() / 2, 8);
        assertEquals(0.5F, player.volume, 0.05F);
        assertEquals("thumb at the middle", 0xffffff,
                colour(volume, volume.getOriginX() + volume.getTravel() / 2, 8));
    }

    @Test
    public void aClickInTheCornerShowsTheMovieFullScreen() throws Exception {
        ready(movie(false), "title=Movie");
        // The point (150,110) lies near the bottom-right corner of the 160x120 canvas.
        mouse(player.videoCanvas, MouseEvent.MOUSE_MOVED, 150, 110);
        assertEquals(Cursor.HAND_CURSOR, player.getCursor().getType());
        mouse(player.videoCanvas, MouseEvent.MOUSE_CLICKED, 150, 110);
        assertSame(player.fullScreenFrame, player.container.getParent());
        assertEquals("Movie", player.fullScreenFrame.getTitle());
        Rectangle v = player.videoCanvas.getBounds();
        // The full-screen video stays 4:3 within 4 pixels of rounding: width * 3 is compared with
        // height * 4.
        assertTrue(v.toString(), 160 < v.width && Math.abs(v.width * 3 - v.height * 4) <= 4);

        FullScreenFrame k = player.fullScreenFrame;
        // invokeAndWait returns only once the close has run on the event thread, so the frame can
        // be checked at once.
        EventQueue.invokeAndWait(() -> k.dispatchEvent(new WindowEvent(k, WindowEvent.WINDOW_CLOSING)));
        assertNull(player.fullScreenFrame);
        assertSame(player, player.container.getParent());
        assertEquals(new Rectangle(0, 0, 160, 120), player.videoCanvas.getBounds());

        player.show_fscreen();
        assertSame(player.fullScreenFrame, player.container.getParent());
        player.hide_fscreen();
        // hide_fscreen disposes through invokeLater, so the test polls instead of checking
        // straight away.
        await("closed", 2000, () -> null == player.fullScreenFrame);
        assertSame(player, player.container.getParent());
    }

    @Test
    public void aClickOnTheMovieFollowsTheLink() throws Exception {
        ready(movie(false), "link=page.html", "target=_blank");
        // The press starts the waiting movie and marks the click, so the CLICKED that follows
        // opens nothing.
        mouse(player.videoCanvas, MouseEvent.MOUSE_PRESSED, 50, 50);
        mouse(player.videoCanvas, MouseEvent.MOUSE_CLICKED, 50, 50);
        assertEquals("the press starts", 3, player.state);
        assertEquals("and follows no link", 0, documents.size());
        // After a 450 ms pause, the next two quick clicks open the link just once.
        Thread.sleep(450);
        mouse(player.videoCanvas, MouseEvent.MOUSE_CLICKED, 50, 50);
        mouse(player.videoCanvas, MouseEvent.MOUSE_CLICKED, 50, 50);
        assertEquals(1, documents.size());
        // The link resolves against the document base, here the working directory, and is recorded
        // with its target.
        assertEquals(new File("page.html").getAbsoluteFile().toURI() + " _blank", documents.get(0));
    }

    @Test
    public void theMouseEnteringStartsAMovieWithHoverstart() throws Exception {
        ready(movie(false), "hoverstart=true");
        // With hoverstart, the mouse entering alone starts play (state 3) with no press.
        mouse(player.videoCanvas, MouseEvent.MOUSE_ENTERED, 50, 50);
        assertEquals(3, player.state);
    }
}
