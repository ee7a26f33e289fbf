package unnamed;

import java.awt.Image;
import java.awt.image.MemoryImageSource;

/**
 * Decodes frames into blockCount slots. Slot i is free when blockSeq[i] is -1, otherwise it holds a frame number,
 * and offsets[i] holds its time in microseconds.
 */
public final class FrameBuffer extends BlockDecoder {
    private ztmPlayer player;

    private C.Mpeg4Decoder decoder;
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
        super(v.videoBuffer, 0.5, I.I_2.I(407));
        player = v;
        frameWidth = v.videoWidth;
        frameHeight = v.videoHeight;
        // Rounded up to multiples of 16; e.g. a width of 170 gives a stride of 176.
        stride = ((frameWidth + 15) >> 4) << 4;
        paddedHeight = ((frameHeight + 15) >> 4) << 4;

        lock = new byte[1];
        decoder = new C.Mpeg4Decoder(lock);
        first = true;
        // Example: 25 fps gives 40000 microseconds per frame, and a start time of 1000000 gives
        // waitFrames 25.
        frameMicros = (long) (1000000D / fps);
        waitFrames = (int) (startTime / frameMicros);

        pixels = new int[blockCount][];
        blockData = new byte[blockCount][];
        blockSeq = new int[blockCount];
        offsets = new long[blockCount];
        images = new Image[blockCount];
        sources = new MemoryImageSource[blockCount];

        for (int i = 0; i < blockCount; i++) {
            blockSeq[i] = -1;
            blockData[i] = new byte[1];
            if (ztmPlayer.noBufferedImage) {
                pixels[i] = new int[frameWidth * frameHeight];
                sources[i] = new MemoryImageSource(frameWidth,
                        frameHeight, pixels[i], 0, frameWidth);
                sources[i].setAnimated(true);
                sources[i].setFullBufferUpdates(true);
                images[i] = player.createImage(sources[i]);
            } else {
                images[i] = VideoCanvas.newImage(frameWidth, frameHeight, player.imageType);
                pixels[i] = VideoCanvas.pixels(images[i]);
            }
        }
        // The last slot starts marked as holding frame 0, so it is not free at first.
        blockSeq[blockCount - 1] = 0;

        mainThread = new Thread(this, mainThreadName);
        mainThread.start();
    }

    /**
     * Each pass moves the unread bytes to the front of readBuffer, keeping up to 4 bytes before the
     * read position (fewer when decoder.position < 4). It then appends one chunk taken from
     * source.buffer.
     */
    final void pump() {
        try {
            synchronized (lock) {
                while (true) {
                    while (!workerExiting && !decoder.wantsInput) {
                        lock.wait();
                    }

                    int count = fill = decoder.length + decoder.base - decoder.position;

                    int i = 4;
                    while (0 > decoder.position - i) {
                        i--;
                    }
                    System.arraycopy(readBuffer, decoder.position - i, readBuffer, 0, i + count);

                    decoder.length = fill;
                    decoder.base = decoder.position = head = 4;

                    if (workerExiting) {
                        return;
                    }
                    // Once a chunk is copied, source.count is reset and the producer is woken. End
                    // of input (source.failed or source.ended) or shutdown clears moreInput, which
                    // ends decode.
                    while (true) {
                        synchronized (source.buffer) {
                            if (0 < source.count) {
                                System.arraycopy(source.buffer, 0, readBuffer, 4 + fill, source.count);
                                fill += source.count;
                                decoder.length = fill;
                                source.count = 0;
                                source.buffer.notifyAll();
                                decoder.wantsInput = false;
                                lock.notify();
                                break;
                            } else if (source.failed || source.ended || workerExiting) {
                                decoder.wantsInput = decoder.moreInput = false;
                                lock.notify();
                                return;
                            } else {
                                source.buffer.wait();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Runs the decoder on the calling thread after starting workerThread on this same Runnable. Returns the
     * next slot index.
     */
    final int decode() {
        try {
            int total = 0;
            workerThread = new Thread(this, workerThreadName);
            workerThread.start();
            while (true) {
                if (stopped || !decoder.moreInput) {
                    break;
                }

                if (first) {
                    if (decoder.readHeaders(readBuffer, head, fill)) {
                        decoder.setUp();
                    }

                    head += decoder.consumed();
                    fill -= decoder.consumed();
                    first = false;

                }
                int result = decoder.decodeFrame(readBuffer, head, fill);

                // Only results 0 and 5 continue decoding; any other result ends the loop.
                if ((0 != result) && (5 != result)) {
                    break;
                }
                int advance = decoder.consumed();
                head += advance;
                fill -= advance;

                total++;

                // Frames up to waitFrames are decoded but not stored, except the first. With
                // waitFrames 25, frame 1 and then frames 26 onward are stored.
                if ((total > waitFrames) || (1 == total)) {
                    // Wait for a free slot and store the frame in it
                    while (true) {
                        if (stopped) {
                            break;
                        }

                        synchronized (blockData[readIndex]) {
                            if (-1 == blockSeq[readIndex]) {
                                // conversion from YUV to ARGB
                                C.YuvConverter.toRgb(decoder.picture.Y,
                                        decoder.picture.V, decoder.picture.U, pixels[readIndex], stride, frameWidth, frameHeight,
                                        player.imageType);
                                blockSeq[readIndex] = total;
                                // Times come from the stored-frame counter seqCounter, so skipped frames
                                // leave no gap.
                                offsets[readIndex] = (seqCounter++ * frameMicros);
                                blockData[readIndex].notify();
                                // wraparound value n to 0 <= n < blockCount
                                if (blockCount == ++readIndex) {
                                    readIndex = 0;
                                }
                                break;
                            } else {
                                blockData[readIndex].wait();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        return readIndex;
    }

    final float getProgress() {
        float result;
        synchronized (source.buffer) {
            // Bytes pending in source plus bytes still unread in readBuffer, divided by bufferLength.
            result = (float) (source.count + fill) / bufferLength;
        }

        return result;
    }

    /**
     * Sets both stop flags and wakes every wait. For each live worker it then waits until that
     * worker clears its flag before joining it.
     */
    final void shutdown() {
        synchronized (this) {
            workerExiting = true;
            // cause decode to quit
            stopped = true;
            // The worker holds lock while it waits on source.buffer, so that wait is ended first.
            synchronized (source.buffer) {
                source.buffer.notifyAll();
            }

            synchronized (lock) {
                lock.notifyAll();
            }

            // decode only ever waits on the lock of slot readIndex.
            int i = readIndex;
            synchronized (blockData[i]) {
                blockData[i].notifyAll();
            }

            if ((null != workerThread) && workerThread.isAlive()) {
                while (workerExiting) {
                    try {
                        this.wait();
                    } catch (InterruptedException e) {
                    }
                }
                try {
                    workerThread.join();
                } catch (InterruptedException e) {
                }
            }
            workerThread = null;

            if ((null != mainThread) && mainThread.isAlive()) {
                while (stopped) {
                    try {
                        this.wait();
                    } catch (InterruptedException e) {
                    }
                }
                try {
                    mainThread.join();
                } catch (InterruptedException e) {
                }
            }

            decoder = null;
            mainThread = null;
            player = null;
            this.notifyAll();
        }
    }
}
