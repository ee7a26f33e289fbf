/*
 * Checks that the player takes size, frame rate and length from the header and stays in state 2
 * until started.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.awt.Rectangle;

import org.junit.Test;

public class StartTest extends PlayerCase {

    @Test
    public void readsTheHeaderAndWaitsToBeStarted() throws Exception {
        ready(movie(true));
        assertEquals(160, player.videoWidth);
        assertEquals(120, player.videoHeight);
        assertEquals(10.0, player.fps, 1e-9);
        assertEquals(4000000L, player.duration);
        assertEquals(new Rectangle(0, 0, 160, 120), player.videoCanvas.getBounds());
        Thread.sleep(500);
        assertEquals("waits", 2, player.state);
        // close() is called here to check stopping; the @After call then finds host null and does
        // not stop the player again.
        close();
        assertEquals("a stop ends its threads", 0, parts());
    }
}
