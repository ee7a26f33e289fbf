package C;

import java.nio.ByteBuffer;
import java.util.Arrays;

import org.jcodec.codecs.mpeg4.MPEG4Decoder;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

/**
 * Decodes an MPEG-4 Part 2 stream one VOP at a time from a buffer that another thread refills.
 * Each call reads from base, its read position is position, and length bytes are valid from base.
 * When all of them are read it sets wantsInput, wakes the lock and waits once for the refill, which
 * clears wantsInput. At the end of input the refill clears wantsInput and moreInput instead.
 */
public final class Mpeg4Decoder {
    private static final int VOP_START = 0x1B6;

    public volatile boolean wantsInput;
    public volatile boolean moreInput = true;
    public volatile int length;
    public volatile int base;
    public volatile int position;

    // planes of the last decoded picture
    public final Planes picture = new Planes();

    private final byte[] lock;
    private byte[] src;

    // the bytes read by the current call
    private byte[] data = new byte[65536];
    private int size;

    // the headers before the first VOP, decoded together with it
    private byte[] headers;

    private MPEG4Decoder decoder;
    private int width;
    private int height;

    public Mpeg4Decoder(byte[] lock) {
        this.lock = lock;
    }

    /**
     * Luma and chroma planes, with rows the picture width rounded up to 16 (half that for chroma).
     */
    public static final class Planes {
        public byte[] Y;
        public byte[] U;
        public byte[] V;
    }

    /**
     * Reads the headers up to the first VOP start code, which stays unread. Returns true when a VOL
     * header was among them.
     */
    public boolean readHeaders(byte[] buf, int off, int len) {
        start(buf, off, len);
        boolean vol = false;
        int code = -1;
        for (int b; 0 <= (b = next());) {
            code = (code << 8) | b;
            if (VOP_START == code) {
                unread();
                break;
            }
            // 00 00 01 20 to 00 00 01 2F
            if (0x120 == (code & ~0xF)) {
                vol = true;
            }
        }
        headers = Arrays.copyOf(data, size);
        return vol;
    }

    /**
     * Sets up the decoder from the headers read by readHeaders. The frame size comes from
     * the VOL header.
     */
    public void setUp() {
        // jcodec reads headers only up to a VOP start code, so one is put after them.
        byte[] b = Arrays.copyOf(headers, headers.length + 4);
        b[b.length - 2] = 1;
        b[b.length - 1] = (byte) VOP_START;
        MPEG4Decoder d = new MPEG4Decoder();
        VideoCodecMeta meta = d.getCodecMeta(ByteBuffer.wrap(b));
        if (null != meta) {
            width = ((meta.getSize().getWidth() + 15) >> 4) << 4;
            height = ((meta.getSize().getHeight() + 15) >> 4) << 4;
            decoder = d;
        }
    }

    /**
     * Decodes one VOP, up to the next VOP start code (left unread) or the end of input. Returns 0
     * with the planes in picture, 5 for a VOP that is not coded (picture keeps the last one), or
     * -1 when there is no decoder or no VOP.
     */
    public int decodeFrame(byte[] buf, int off, int len) {
        if (null == decoder) {
            return -1;
        }
        start(buf, off, len);
        // The first VOP goes to jcodec after the stream headers.
        if (null != headers) {
            data = Arrays.copyOf(headers, Math.max(data.length, headers.length * 2));
            size = headers.length;
            headers = null;
        }
        boolean vop = false;
        int code = -1;
        for (int b; 0 <= (b = next());) {
            code = (code << 8) | b;
            if (VOP_START == code) {
                if (vop) {
                    unread();
                    break;
                }
                vop = true;
            }
        }
        if (!vop) {
            return -1;
        }
        // A fresh picture each time, as jcodec keeps the earlier ones for prediction.
        Picture p = decoder.decodeFrame(ByteBuffer.wrap(data, 0, size),
                Picture.create(width, height, ColorSpace.YUV420).getData());
        if (null == p) {
            return 5;
        }
        picture.Y = p.getPlaneData(0);
        picture.U = p.getPlaneData(1);
        picture.V = p.getPlaneData(2);
        return 0;
    }

    /**
     * The bytes the last call read: position - base.
     */
    public int consumed() {
        return position - base;
    }

    private void start(byte[] buf, int off, int len) {
        src = buf;
        base = position = off;
        length = len;
        size = 0;
    }

    /**
     * Returns the next byte, kept in data as well, or -1 at the end of input.
     */
    private int next() {
        if (position == base + length) {
            if (!moreInput) {
                return -1;
            }
            synchronized (lock) {
                wantsInput = true;
                lock.notify();
                // The refill holds the lock from its wake-up until it has cleared wantsInput, so a
                // wait that ends with wantsInput still set was not answered: a shutdown, which may
                // have notified before this wait began.
                try {
                    lock.wait(1000);
                } catch (InterruptedException e) {
                    return -1;
                }
                if (wantsInput || 0 == length + base - position) {
                    return -1;
                }
            }
        }
        if (size == data.length) {
            data = Arrays.copyOf(data, size << 1);
        }
        byte b = src[position++];
        data[size++] = b;
        return b & 0xFF;
    }

    /**
     * Puts back the 4 bytes of a start code just read. position may go below base, into the 4 bytes
     * the refill keeps before its read position.
     */
    private void unread() {
        size -= 4;
        position -= 4;
    }
}
