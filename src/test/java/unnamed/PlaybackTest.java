/*
 * Plays movies from PlayerCase.movie to their end under each sound mode and checks the frame shown
 * against the sound writer's clock. soundMode is a static field set before the player starts; here
 * 2 gives a JavaSoundWriter, 1 an AudioWriter, and a movie without sound gives no writer and
 * leaves soundMode at 0. playsToTheEnd also pauses and resumes on the way.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class PlaybackTest extends PlayerCase {

    // Plays to the end with a pause on the way; the frames keep to the clock of the writer given.
    private void playsToTheEnd(File movie, Class<?> writer) throws Exception {
        ready(movie);
        player.start_playback();
        await("plays", 8000, () -> 10 < shown()[0]);
        SoundThread w = player.writer;
        assertTrue(String.valueOf(w), null == writer ? null == w : writer.isInstance(w));
        long[] at = shown();
        // Both terms are in microseconds; with no writer, the frame's own time is taken, so the
        // clock check passes. The check lets the frame lead the clock by 20 ms and trail it by
        // under 200 ms: at a clock of 1000000, frames at 800001 to 1020000 pass.
        long clock = null == w ? at[1] : player.loader.anchorTime + w.position();
        assertTrue(at[1] + " shown at " + clock, at[1] <= clock + 20000 && clock < at[1] + 200000);

        player.playPressed();
        await("paused", 2000, () -> 4 == player.state);
        long still = shown()[0];
        Thread.sleep(1000);
        assertEquals("still", still, shown()[0]);
        player.playPressed();
        await("resumed", 2000, () -> still < shown()[0]);
        Thread.sleep(300);
        // At 10 fps, 300 ms is about 3 frames, so a jump after resuming would exceed 10 frames.
        assertTrue("goes on from " + still + ", not " + shown()[0], shown()[0] <= still + 10);

        long begin = System.currentTimeMillis();
        await("ends", 10000, () -> 2 == player.state);
        // The rest of the movie must take over 1.5 s of wall time, so it is not run through faster
        // than real time.
        assertTrue("plays in real time", 1500 < System.currentTimeMillis() - begin);
        await("its threads end", 5000, () -> 0 == parts());
    }

    @Test
    public void stopEndsEveryThreadOfTheMovie() throws Exception {
        ztmPlayer.soundMode = 2;
        ready(movie(true));
        player.start_playback();
        await("plays", 8000, () -> 5 < shown()[0]);
        player.stop();
        // The count is taken at once, with no await, so stop() must not return before every part
        // thread has ended.
        assertEquals(0, parts());
        assertEquals(null, player.writer);
    }

    @Test
    public void playsWithJavaSound() throws Exception {
        ztmPlayer.soundMode = 2;
        playsToTheEnd(movie(true), JavaSoundWriter.class);
    }

    @Test
    public void playsWithSunAudio() throws Exception {
        ztmPlayer.soundMode = 1;
        playsToTheEnd(movie(true), AudioWriter.class);
    }

    @Test
    public void aMutedMovieKeepsItsLength() throws Exception {
        ztmPlayer.soundMode = 1;
        ready(movie(true));
        player.toggle_mute();
        player.start_playback();
        await("plays", 5000, () -> 3 == player.state);
        long sound = soundToTheEnd();
        // The movie lasts 4000000 us; muted, the writer's clock must still run between 3 and 4.3
        // s.
        assertTrue("sound of " + sound + " us", 3000000 < sound && sound < 4300000);
    }

    @Test
    public void playsWithoutSound() throws Exception {
        ztmPlayer.soundMode = 2;
        playsToTheEnd(movie(false), null);
        assertEquals(0, ztmPlayer.soundMode);
    }
}
