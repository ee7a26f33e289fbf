package unnamed;

import java.io.IOException;
import java.io.PipedOutputStream;

/**
 * Worker thread that takes filled blocks from source and writes one byte per 16-bit sample into a
 * pipe. The pipe feeds a stream played by sun.audio.AudioPlayer.
 */
public final class AudioWriter extends SoundThread {
    // buffer size handed to the audio stream
    private final int bufferLength = 4000;

    // the stream AudioWriter writes to
    private volatile CountingPipedInputStream audioStream;
    private PipedOutputStream p;

    // block with 0-valued samples in u-law format
    private byte[] silence;

    // start round at which to start playback
    private int startRound;

    private volatile boolean firstBlock;
    private int written;

    AudioWriter() {
        firstBlock = true;
    }

    protected final long B() {
        // Read once, as C() may drop it meanwhile.
        CountingPipedInputStream s = audioStream;
        if (null != s) {
            // 0 while no stream is open.
            return 125L * s.bytesRead;
        } else {
            return (long) 0;
        }
    }

    final void stopPlayback() {
        synchronized (this) {
            J = true;
            p = null;
            // A stream reopened later starts counting from the bytes already written.
            startRound = written;
            if (null != audioStream) {
                sun.audio.AudioPlayer.player.stop(audioStream);
            }
        }
    }

    final void startPlayback() throws InterruptedException {
        synchronized (this) {
            synchronized (source) {
                // If the source stops producing before any block exists, the writer shuts down
                // instead of opening a stream.
                while (null == source.blocks) {
                    if (!source.running) {
                        C();
                        return;
                    } else {
                        source.wait();
                    }
                }
            }
            int m = source.blocks[0].length;
            // The silence block is as long as one source block.
            silence = new byte[m];
            for (int k = 0; k < m; k++) {
                silence[k] = (byte) 0xff;
            }

            this.openStream();
            J = false;
            this.notifyAll();
        }
    }

    /**
     * Returns once run signals owner.soundSignal for the first block written, or once C() wakes it.
     * Lock order here is owner.soundSignal, then this.
     */
    final void waitForPlayback() throws InterruptedException {
        synchronized (owner.soundSignal) {
            synchronized (this) {
                openStream();
                J = false;
                firstBlock = true;
                this.notifyAll();
            }
            owner.soundSignal.wait();
        }
    }

    private void openStream() {
        try {
            audioStream = new CountingPipedInputStream(bufferLength, startRound);
            p = new PipedOutputStream(audioStream);
        } catch (IOException e) {
        }
        // The stream is started even when creating the pipe failed.
        sun.audio.AudioPlayer.player.start(audioStream);
    }

    public final void run() {
        try {
            while (true) {
                if (S) {
                    break;
                }
                if (J) {
                    synchronized (this) {
                        while (J) {
                            if (S) {
                                break;
                            } else {
                                this.wait();
                            }
                        }
                    }
                    // A stop while waiting goes back to the check above.
                    continue;
                }
                synchronized (source.blockData[E]) {
                    // Block E is ready while N[E] > 0. After writing, it is marked -1 (free), its
                    // producer is woken, and E wraps at source.blockCount.
                    if (0 < source.blockSeq[E]) {
                        if (firstBlock) {
                            synchronized (owner.soundSignal) {
                                owner.soundSignal.notifyAll();
                            }
                            firstBlock = false;
                        }
                        try {
                            // When muted, silence of the same length is written, so the amount
                            // written and the block bookkeeping still advance.
                            if (muted) {
                                p.write(silence, 0, source.blockLengths[E] >> 1);
                            } else {
                                // convert to u-law and write in block
                                for (int k = 0; k < source.blockLengths[E]; k += 2) {
                                    // implicit conversion from 16- to 8-bit
                                    int u = (int) Math.round(((source.blocks[E][k + 1] << 8) |
                                        ((int) source.blocks[E][k] & 0xff)) * owner.volume);

                                    byte b;
                                    // Both the high byte at k+1 (signed) and the low byte at k go
                                    // into the scaled sample. Its magnitude is clamped to 8159,
                                    // and the sign chooses between the two lookup tables.
                                    if (0 > u) {
                                        int index = 0 - u;
                                        if (index > 8159) {
                                            index = 8159;
                                        }
                                        b = SoundDecoder.decodeTableA[index];
                                    } else {
                                        int index = u;
                                        if (index > 8159) {
                                            index = 8159;
                                        }
                                        b = SoundDecoder.decodeTableB[index];
                                    }
                                    p.write(b);
                                }
                            }
                        } catch (NullPointerException npe) {
                            // p is nulled by stopPlayback, so the write fails. E has not moved, so
                            // the same block is retried.
                            continue;
                        } catch (IOException ioe) {
                            break;
                        }
                        written += source.blockLengths[E] >> 1;
                        source.blockSeq[E] = -1;
                        source.blockData[E].notify();
                        if (source.blockCount == ++E) {
                            E = 0;
                        }
                    } else if (!source.running) {
                        break;
                    } else {
                        owner.soundRanOut();
                        source.blockData[E].wait();
                    }
                }
            }
        } catch (InterruptedException e) {
        }
        // If C() set S, clearing it here releases C() waiting for this thread. Otherwise the
        // thread ended by itself and clears A so C() does not join the current thread.
        synchronized (this) {
            if (S) {
                S = false;
                this.notifyAll();
            } else {
                A = null;
                C();
            }
        }
    }

    /**
     * Drops the pipe and stream before super.C() waits for run to finish.
     */
    final synchronized void C() {
        S = true;
        if (null != p) {
            try {
                if (p != null) {
                    p.close();
                }
            } catch (Exception e) {
            }
            p = null;
        }
        if (null != audioStream) {
            try {
                audioStream.close();
            } catch (Exception e) {
            }
            audioStream = null;
        }
        super.C();
    }
}
