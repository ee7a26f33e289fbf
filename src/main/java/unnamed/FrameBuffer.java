package unnamed;

import java.awt.Image;
import java.awt.image.MemoryImageSource;

/**
 * Decodes frames into J slots. Slot i is free when N[i] is -1, otherwise it holds a frame number,
 * and M[i] holds its time in microseconds.
 */
public final class FrameBuffer extends N {
    private ztmPlayer player;

    private C.Z_2 ringBuffer;
    private byte[] lock;

    private int[][] pixels;
    Image[] images;
    MemoryImageSource[] sources;

    private int frameWidth;
    private int frameHeight;
    private int stride;
    private int paddedHeight;

    volatile long frameMicros;

    // frames before the start time that are decoded but not stored
    private int waitFrames;

    // set until the start of the stream has been processed
    private boolean first;

    private volatile int head;
    private volatile int fill;

    FrameBuffer(ztmPlayer v, double fps, long startTime) {
        super(v.T_2, 0.5, I.I_2.I(407));
        player = v;
        frameWidth = v.N;
        frameHeight = v.O;
        // Rounded up to multiples of 16; e.g. a width of 170 gives a stride of 176.
        stride = ((frameWidth + 15) >> 4) << 4;
        paddedHeight = ((frameHeight + 15) >> 4) << 4;

        lock = new byte[1];
        ringBuffer = new C.Z_2(lock);
        first = true;
        // Example: 25 fps gives 40000 microseconds per frame, and a start time of 1000000 gives
        // waitFrames 25.
        frameMicros = (long) (1000000D / fps);
        waitFrames = (int) (startTime / frameMicros);

        pixels = new int[J][];
        L = new byte[J][];
        N = new int[J];
        M = new long[J];
        images = new Image[J];
        sources = new MemoryImageSource[J];

        for (int i = 0; i < J; i++) {
            N[i] = -1;
            L[i] = new byte[1];
            if (ztmPlayer.Z) {
                pixels[i] = new int[frameWidth * frameHeight];
                sources[i] = new MemoryImageSource(frameWidth,
                        frameHeight, pixels[i], 0, stride);
                sources[i].setAnimated(true);
                sources[i].setFullBufferUpdates(true);
                images[i] = player.createImage(sources[i]);
            } else {
                images[i] = CI.I(frameWidth, frameHeight, player.L);
                pixels[i] = CI.Z(images[i]);
            }
        }
        // The last slot starts marked as holding frame 0, so it is not free at first.
        N[J - 1] = 0;

        E = new Thread(this, S);
        E.start();
    }

    /**
     * Each pass moves the unread bytes to the front of O, keeping up to 4 bytes before the read
     * position (fewer when UB < 4). It then appends one chunk taken from Q.C.
     */
    final void fillBuffer() {
        try {
            synchronized (lock) {
                while (true) {
                    while (!K && !ringBuffer.XB) {
                        lock.wait();
                    }

                    int count = fill = ringBuffer.TB + ringBuffer.VB - ringBuffer.UB;

                    int i = 4;
                    while (0 > ringBuffer.UB - i) {
                        i--;
                    }
                    System.arraycopy(O, ringBuffer.UB - i, O, 0, i + count);

                    ringBuffer.TB = fill;
                    ringBuffer.VB = ringBuffer.UB = head = 4;

                    if (K) {
                        return;
                    }
                    // Once a chunk is copied, Q.B is reset and the producer is woken. End of input
                    // (Q.Z or Q.I) clears WB, which ends decodeLoop.
                    while (true) {
                        synchronized (Q.C) {
                            if (0 < Q.B) {
                                System.arraycopy(Q.C, 0, O, 4 + fill, Q.B);
                                fill += Q.B;
                                ringBuffer.TB = fill;
                                Q.B = 0;
                                Q.C.notifyAll();
                                ringBuffer.XB = false;
                                lock.notify();
                                break;
                            } else if (Q.Z || Q.I) {
                                ringBuffer.XB = ringBuffer.WB = false;
                                lock.notify();
                                return;
                            } else {
                                Q.C.wait();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Runs the decoder on the calling thread after starting G on this same Runnable. Returns the
     * next slot index.
     */
    final int decodeLoop() {
        try {
            int total = 0;
            G = new Thread(this, A);
            G.start();
            while (true) {
                if (H || !ringBuffer.WB) {
                    break;
                }

                if (first) {
                    if (ringBuffer.I(O, head, fill)) {
                        ringBuffer.I();
                    }

                    head += ringBuffer.s();
                    fill -= ringBuffer.s();
                    first = false;

                }
                int result = ringBuffer.Z(O, head, fill);

                // Only results 0 and 5 continue decoding; any other result ends the loop.
                if ((0 != result) && (5 != result)) {
                    break;
                }
                int advance = ringBuffer.s();
                head += advance;
                fill -= advance;

                total++;

                // Frames up to waitFrames are decoded but not stored, except the first. With
                // waitFrames 25, frame 1 and then frames 26 onward are stored.
                if ((total > waitFrames) || (1 == total)) {
                    // Wait for a free slot and store the frame in it
                    while (true) {
                        if (H) {
                            break;
                        }

                        synchronized (L[U]) {
                            if (-1 == N[U]) {
                                // conversion from YUV to ARGB
                                C.I_2.a(ringBuffer.xZ.Y,
                                        ringBuffer.xZ.V, ringBuffer.xZ.U, pixels[U], stride, frameWidth, frameHeight,
                                        player.L);
                                N[U] = total;
                                // Times come from the stored-frame counter T, so skipped frames
                                // leave no gap.
                                M[U] = (T++ * frameMicros);
                                L[U].notify();
                                // wraparound value n to 0 <= n < J
                                if (J == ++U) {
                                    U = 0;
                                }
                                break;
                            } else {
                                L[U].wait();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        return U;
    }

    final float getProgress() {
        float result;
        synchronized (Q.C) {
            // Bytes pending in Q plus bytes still unread in O, divided by R.
            result = (float) (Q.B + fill) / R;
        }

        return result;
    }

    /**
     * Sets both stop flags and wakes every wait. For each live worker it then waits until that
     * worker clears its flag before joining it.
     */
    final void shutdown() {
        synchronized (this) {
            K = true;
            // cause decodeLoop to quit
            H = true;
            synchronized (lock) {
                lock.notifyAll();
            }

            synchronized (Q.C) {
                Q.C.notifyAll();
            }

            // decodeLoop only ever waits on the lock of slot U.
            int i = U;
            synchronized (L[i]) {
                L[i].notifyAll();
            }

            if ((null != G) && G.isAlive()) {
                while (K) {
                    try {
                        this.wait();
                    } catch (InterruptedException e) {
                    }
                }
                try {
                    G.join();
                } catch (InterruptedException e) {
                }
            }
            G = null;

            if ((null != E) && E.isAlive()) {
                while (H) {
                    try {
                        this.wait();
                    } catch (InterruptedException e) {
                    }
                }
                try {
                    E.join();
                } catch (InterruptedException e) {
                }
            }

            ringBuffer = null;
            E = null;
            player = null;
            this.notifyAll();
        }
    }
}
