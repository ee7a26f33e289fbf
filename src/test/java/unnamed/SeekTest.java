/*
 * Presses the position bar and checks where playback lands. press turns a fraction of the bar into
 * an x position; landsAt waits for a frame in a 15-frame window and checks its time and the sound
 * clock. The movies run at 10 fps, so frame n should show at (n - 1) * 100000 us.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;

import org.junit.Test;

public class SeekTest extends PlayerCase {

    private void press(float fraction) {
        ProgressBar bar = player.controls.position;
        // For example, 0.75 on a travel of 100 pixels presses at the origin plus 75.
        int x = bar.getOriginX() + Math.round(fraction * bar.getTravel());
        bar.dispatchEvent(new MouseEvent(bar, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, x, 8, 1, false,
                MouseEvent.BUTTON1));
    }

    // The frame shown is the one of its time, and the sound keeps to it.
    private void landsAt(long frame) throws Exception {
        // Strict bounds: landsAt(30) accepts frames 31 to 44.
        await("lands", 8000, () -> frame < shown()[0] && frame + 15 > shown()[0]);
        long[] at = shown();
        long clock = player.loader.anchorTime + player.writer.position();
        // Frame 31 should be near 3000000 us; up to 200 ms off is allowed.
        assertTrue(at[0] + " at " + at[1], Math.abs((at[0] - 1) * 100000 - at[1]) <= 200000);
        assertTrue(at[1] + " shown at " + clock, at[1] <= clock + 20000 && clock < at[1] + 200000);
    }

    @Test
    public void aPressOnThePositionBarPlaysOnFromThere() throws Exception {
        ztmPlayer.soundMode = 2;
        ready(movie(true));
        player.start_playback();
        await("plays", 8000, () -> 5 < shown()[0]);
        press(0.75F);
        landsAt(30);
        press(0.25F);
        landsAt(10);
        await("ends", 10000, () -> 2 == player.state);
        // A press after the movie has ended must still play on from there.
        press(0.5F);
        landsAt(20);
    }

    @Test
    public void aSoundCorrectionInsertsSilence() throws Exception {
        ztmPlayer.soundMode = 2;
        // 500 ms of correction goes before the first sound page starting at or after 1500 ms.
        ready(movie(true, 160, MovieWriter.MAGIC, 1500, 500));
        player.start_playback();
        await("plays", 5000, () -> 3 == player.state);
        long sound = soundToTheEnd();
        // Silence added to the 4 s sound must take its clock past 4.3 s, the upper bound of the
        // muted test.
        assertTrue("sound of " + sound + " us", 4300000 < sound);
    }

    @Test
    public void withoutBufferedImageAPressAtTheEndPlaysFromTheTop() throws Exception {
        ztmPlayer.soundMode = 2;
        // The flag is static, so the finally block resets it for later tests.
        ztmPlayer.noBufferedImage = true;
        try {
            // Its width is off the 16 pixel grid.
            ready(movie(true, 152, MovieWriter.MAGIC, -1, 0));
            player.start_playback();
            await("plays", 8000, () -> 20 < shown()[0]);
            // Waits for a non-black pixel near the middle of the 152 x 120 picture.
            await("a picture", 2000, () -> 0 != colour(player.videoCanvas, 76, 60));
            press(1F);
            landsAt(2);
        } finally {
            ztmPlayer.noBufferedImage = false;
        }
    }
}
