package unnamed;

import static org.junit.Assert.assertEquals;

import java.awt.Rectangle;

import org.junit.Test;

public class StartTest extends PlayerCase {

    @Test
    public void readsTheHeaderAndWaitsToBeStarted() throws Exception {
        ready(movie(true));
        assertEquals(160, player.N);
        assertEquals(120, player.O);
        assertEquals(10.0, player.n, 1e-9);
        assertEquals(4000000L, player.m);
        assertEquals(new Rectangle(0, 0, 160, 120), player.Q.getBounds());
        Thread.sleep(500);
        assertEquals("waits", 2, player.B);
        close();
        assertEquals("a stop ends its threads", 0, parts());
    }
}
