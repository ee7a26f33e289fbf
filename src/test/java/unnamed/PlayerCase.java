package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;

import host.AppletHost;

/**
 * Runs the applet in the example host on movies written from the test clips, and waits for what
 * it does.
 */
abstract class PlayerCase {
    ztmPlayer player;
    AppletHost host;
    final List<String> documents = new ArrayList<>();

    static File movie(boolean sound, int width, int magic, int correctionAtMs, int correctionMs) throws IOException {
        File f = File.createTempFile("movie", ".ztm");
        f.deleteOnExit();
        Files.write(f.toPath(), MovieWriter.write(new File("src/test/resources/clip.m4v"),
                sound ? new File("src/test/resources/clip.ogg") : null, width, 120, 10, magic,
                correctionAtMs, correctionMs));
        return f;
    }

    static File movie(boolean sound) throws IOException {
        return movie(sound, 160, MovieWriter.MAGIC, -1, 0);
    }

    // Starts the applet on the movie at a URL, 160 x 136 unless the parameters say otherwise.
    ztmPlayer start(URL movie, String... params) {
        List<String> args = new ArrayList<>(Arrays.asList("movie=" + movie, "width=160", "height=136"));
        args.addAll(Arrays.asList(params));
        player = new ztmPlayer();
        host = new AppletHost(player, args.toArray(new String[0])) {
            public void showDocument(URL url, String target) {
                documents.add(url + " " + target);
            }
        };
        return player;
    }

    ztmPlayer start(File movie, String... params) throws IOException {
        return start(movie.toURI().toURL(), params);
    }

    // Starts it and waits until the movie is ready to be started.
    void ready(File movie, String... params) throws Exception {
        start(movie, params);
        await("ready", 5000, () -> 2 == player.state);
    }

    // Closes the dialogs, then stops the applet, which ends within a few seconds.
    @After
    public void close() throws InterruptedException {
        for (Window w : Window.getWindows()) {
            if (w != host) {
                w.dispose();
            }
        }
        if (null != host) {
            Thread stop = new Thread(player::destroy);
            stop.start();
            stop.join(10000);
            host.dispose();
            host = null;
            assertFalse("stops", stop.isAlive());
        }
    }

    static void await(String what, long ms, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    // Waits for the end; returns the furthest the sound writer's clock went (us).
    long soundToTheEnd() throws InterruptedException {
        long sound = 0;
        while (2 != player.state) {
            SoundThread w = player.writer;
            if (null != w && !w.finished) {
                sound = Math.max(sound, w.position());
            }
            Thread.sleep(5);
        }
        return sound;
    }

    // The colour a part paints at (x, y).
    static int colour(Component c, int x, int y) {
        BufferedImage image = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
        c.paint(image.getGraphics());
        return image.getRGB(x, y) & 0xffffff;
    }

    // The number of the frame shown, and its time in the movie (us); -1 when none.
    long[] shown() {
        FrameBuffer f = player.frames;
        MovieReader o = player.loader;
        for (int i = 0; null != f && null != o && i < f.blockCount; i++) {
            if (f.images[i] == player.videoCanvas.frame && -1 != f.blockSeq[i]) {
                return new long[] { f.blockSeq[i], o.anchorTime + f.offsets[i] };
            }
        }
        return new long[] { -1, -1 };
    }

    // The threads of the movie's parts still alive: their names are hidden strings, or the buffers'.
    static long parts() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("#")
                || t.getName().equals("video") || t.getName().equals("sound")).count();
    }
}
