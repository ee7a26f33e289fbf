/*
 * Decodes a byte stream through a 65536-entry table indexed by the previous raw byte and the
 * current raw byte. The constructor folds the first eight key entries into one bit mask, and
 * buildTable fills the table from that mask. read then does one lookup per byte, with previous
 * starting at 0.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class UnscramblingInputStream extends InputStream {
    private int[] table;
    private int key;
    private InputStream in;
    private int previous;

    public UnscramblingInputStream(InputStream in, int[] key) {
        this.table = new int[0x10000];
        this.key = 0;
        this.in = new BufferedInputStream(in);
        for (int i = 0; i < 8; i++) {
            // Each entry toggles bit key[i] - 1, so an entry repeated an even number of times
            // cancels out.
            this.key = this.key ^ (0x01 << (key[i] - 1));
        }
        buildTable();
    }

    public final int read() throws IOException {
        int result, b = in.read();
        if (-1 == b) {
            result = b;
        } else {
            result = table[0x100 * previous + b];
            previous = b;
        }

        return result;
    }

    public void close() throws IOException {
        in.close();
    }

    /**
     * This is the same as v & 0xff, built bit by bit; for example, 0x1234 gives 0x34.
     */
    private int lowByte(int v) {
        int r = 0;
        for (int i = 0; i < 8; i++) {
            r = r | (v & (0x0001 << i));
        }
        return r;
    }

    /**
     * The result is the lowest bit of the shifted pair, XORed with the parity of the key bits
     * selected by the next eight bits.
     */
    private int bit(int p, int curr, int prev) {
        int nb = ((curr << 8) | prev) >> p,
            b = nb & 0x01,
            f = lowByte(nb >> 1);

        for (int i = 0; i < 8; i++) {
            b = b ^ (((0 < (key & f & (0x0001 << i))) ? 1 : 0));
        }

        return (0 < b) ? 1 : 0;
    }

    private int[] buildTable() {
        for (int curr = 0; curr < 256; curr++) {
            for (int prev = 0; prev < 256; prev++) {
                int s = curr;
                // Each step shifts s left within 8 bits and sets the new low bit, so after eight
                // steps the starting curr is shifted out entirely. The bit from p = 0 ends up in
                // bit 7 and the bit from p = 7 in bit 0.
                for (int p = 0; p < 8; p++) {
                    int k = (s << 1) & 0xff;
                    if (1 == bit(p, curr, prev)) {
                        s = k | 0x01;
                    } else {
                        s = k & (~0x01);
                    }
                }
                table[(curr << 8) | prev] = s;
            }
        }
        return table;
    }
}
