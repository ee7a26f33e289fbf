package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a movie as MovieReader reads it, with flags 6 and one view, from a raw MPEG-4 stream and an
 * optional 8 kHz mono Ogg Vorbis stream. All values are little-endian.
 */
public class MovieWriter {
    // The magic MovieReader checks after the plain header.
    static final int MAGIC = 808671318;
    static final int[] KEY = {1, 3, 4, 1, 5, 6, 1, 4};

    /**
     * sound may be null. A type 3 block of correctionMs is written before the first sound page
     * starting at or after correctionAtMs; none when correctionAtMs is negative.
     */
    static byte[] write(File video, File sound, int width, int height, int fps, int magic,
            int correctionAtMs, int correctionMs) throws IOException {
        byte[] v = Files.readAllBytes(video.toPath());
        byte[] s = null == sound ? new byte[0] : Files.readAllBytes(sound.toPath());

        // Offsets of the VOP start codes, then the end of the stream.
        List<Integer> vops = new ArrayList<>();
        for (int i = 0; i + 3 < v.length; i++) {
            if (0 == v[i] && 0 == v[i + 1] && 1 == v[i + 2] && (byte)0xb6 == v[i + 3]) {
                vops.add(i);
            }
        }
        int frames = vops.size();
        vops.add(v.length);

        // Offsets of the Ogg pages, then the end of the stream. start holds the start time of
        // each page in ms: the last granule position before it, at 8 samples per ms.
        List<Integer> pages = new ArrayList<>();
        List<Long> start = new ArrayList<>();
        long granule = 0;
        int headers = 0;
        for (int p = 0; p < s.length; ) {
            pages.add(p);
            start.add(granule / 8);
            long g = readLong(s, p + 6);
            if (0 == g && headers == pages.size() - 1) {
                headers++;
            }
            if (-1 != g) {
                granule = g;
            }
            int n = s[p + 26] & 0xff, len = 27 + n;
            for (int i = 0; i < n; i++) {
                len += s[p + 27 + i] & 0xff;
            }
            p += len;
        }
        pages.add(s.length);

        ByteArrayOutputStream body = new ByteArrayOutputStream();
        writeInt(body, magic, 4);
        block(body, 0, v, 0, vops.get(0));
        if (0 < headers) {
            block(body, 1, s, 0, pages.get(headers));
        }

        int next = headers, lastAnchor = -1, maxGap = 0;
        boolean corrected = 0 > correctionAtMs;
        for (int f = 0; f <= frames; f++) {
            // After the last frame, write the sound left.
            long tv = f < frames ? f * 1000L / fps : Long.MAX_VALUE;
            for (; next < pages.size() - 1 && start.get(next) <= tv; next++) {
                if (!corrected && start.get(next) >= correctionAtMs) {
                    corrected = true;
                    ByteArrayOutputStream c = new ByteArrayOutputStream();
                    writeInt(c, correctionMs, 2);
                    writeInt(c, 0, 2);
                    block(body, 3, c.toByteArray(), 0, 4);
                }
                block(body, 1, s, pages.get(next), pages.get(next + 1));
            }
            if (f == frames) {
                break;
            }

            int at = vops.get(f);
            if (at + 4 < v.length && 0 == (v[at + 4] & 0xc0)) {
                // An I-VOP: the anchor goes right before its block.
                if (0 <= lastAnchor) {
                    maxGap = Math.max(maxGap, body.size() - lastAnchor);
                }
                lastAnchor = body.size();
                ByteArrayOutputStream a = new ByteArrayOutputStream();
                writeInt(a, next < pages.size() - 1 ? (int)(start.get(next) - tv) : 0, 2);
                writeInt(a, (int)tv, 4);
                block(body, 2, a.toByteArray(), 0, 6);
            }
            block(body, 0, v, at, vops.get(f + 1));
        }

        long duration = frames * 1000L / fps;
        byte[] plain = body.toByteArray();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeInt(out, 6, 2);
        writeInt(out, 0, 2);
        out.write(1);
        writeInt(out, (int)duration, 4);
        writeInt(out, (int)(8L * v.length * 1000 / duration), 4);
        writeInt(out, (int)(8L * s.length * 1000 / duration), 4);
        writeInt(out, width, 2);
        writeInt(out, height, 2);
        writeInt(out, fps * 1000000, 4);
        writeInt(out, 37 + plain.length, 4);
        writeInt(out, 0, 4);
        writeInt(out, maxGap, 4);
        out.write(scramble(plain));
        return out.toByteArray();
    }

    // Inverts the unscrambling: a pair [c0, j] read back gives table[256 * c0 + j] second.
    static byte[] scramble(byte[] plain) throws IOException {
        byte[] pairs = new byte[0x20000];
        for (int i = 0; i < 0x10000; i++) {
            pairs[2 * i] = (byte)(i >> 8);
            pairs[2 * i + 1] = (byte)i;
        }
        InputStream in = new UnscramblingInputStream(new ByteArrayInputStream(pairs), KEY);
        int[] inverse = new int[0x10000];
        for (int i = 0; i < 0x10000; i++) {
            in.read();
            inverse[(i & 0xff00) | in.read()] = i & 0xff;
        }

        byte[] r = new byte[plain.length];
        int previous = 0;
        for (int i = 0; i < plain.length; i++) {
            previous = inverse[0x100 * previous + (plain[i] & 0xff)];
            r[i] = (byte)previous;
        }
        return r;
    }

    // A block: 3 bytes length, 1 byte type, then the payload b[from..to).
    private static void block(ByteArrayOutputStream out, int type, byte[] b, int from, int to) {
        writeInt(out, to - from, 3);
        out.write(type);
        out.write(b, from, to - from);
    }

    private static void writeInt(ByteArrayOutputStream out, int v, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write(v >> (8 * i));
        }
    }

    private static long readLong(byte[] b, int i) {
        long r = 0;
        for (int k = 7; k >= 0; k--) {
            r = (r << 8) | (b[i + k] & 0xff);
        }
        return r;
    }

    // Arguments: output file, video, sound or "-" for none, width, height, fps.
    public static void main(String[] a) throws IOException {
        File sound = "-".equals(a[2]) ? null : new File(a[2]);
        byte[] movie = write(new File(a[1]), sound, Integer.parseInt(a[3]),
            Integer.parseInt(a[4]), Integer.parseInt(a[5]), MAGIC, -1, 0);
        Files.write(new File(a[0]).toPath(), movie);
    }
}
