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
    private PipedOutputStream pipe;

    // block with 0-valued samples in u-law format
    private byte[] silence;

    // start round at which to start playback
    private int startRound;

    private volatile boolean firstBlock;
    private int written;

    AudioWriter() {
        firstBlock = true;
    }

    protected final long position() {
        // Read once, as stop() may drop it meanwhile.
        CountingPipedInputStream s = audioStream;
        if (null != s) {
            // 0 while no stream is open.
            return 125L * s.bytesRead;
        } else {
            return 0L;
        }
    }

    final void stopPlayback() {
        synchronized (this) {
            paused = true;
            pipe = null;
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
                        stop();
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
            paused = false;
            this.notifyAll();
        }
    }

    /**
     * Returns once run signals owner.soundSignal for the first block written, or once stop() wakes
     * it. Lock order here is owner.soundSignal, then this.
     */
    final void waitForPlayback() throws InterruptedException {
        synchronized (owner.soundSignal) {
            synchronized (this) {
                openStream();
                paused = false;
                firstBlock = true;
                this.notifyAll();
            }
            owner.soundSignal.wait();
        }
    }

    private void openStream() {
        try {
            audioStream = new CountingPipedInputStream(bufferLength, startRound);
            pipe = new PipedOutputStream(audioStream);
        } catch (IOException e) {
        }
        // The stream is started even when creating the pipe failed.
        sun.audio.AudioPlayer.player.start(audioStream);
    }

    public final void run() {
        try {
            while (true) {
                if (stopRequested) {
                    break;
                }
                if (paused) {
                    synchronized (this) {
                        while (paused) {
                            if (stopRequested) {
                                break;
                            } else {
                                this.wait();
                            }
                        }
                    }
                    // A stop while waiting goes back to the check above.
                    continue;
                }
                synchronized (source.blockData[blockIndex]) {
                    // Block blockIndex is ready while blockSeq[blockIndex] > 0. After writing, it
                    // is marked -1 (free), its producer is woken, and blockIndex wraps at
                    // source.blockCount.
                    if (0 < source.blockSeq[blockIndex]) {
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
                                pipe.write(silence, 0, source.blockLengths[blockIndex] >> 1);
                            } else {
                                // convert to u-law and write in block
                                for (int k = 0; k < source.blockLengths[blockIndex]; k += 2) {
                                    // implicit conversion from 16- to 8-bit
                                    int u = Math.round(((source.blocks[blockIndex][k + 1] << 8) |
                                        (source.blocks[blockIndex][k] & 0xff)) * owner.volume);

                                    byte b;
                                    // Both the high byte at k+1 (signed) and the low byte at k go
                                    // into the scaled sample. Its magnitude is clamped to 8159,
                                    // and the sign chooses between the two lookup tables.
                                    if (0 > u) {
                                        int index = 0 - u;
                                        if (index > 8159) {
                                            index = 8159;
                                        }
                                        b = SoundDecoder.ulawOfNegative[index];
                                    } else {
                                        int index = u;
                                        if (index > 8159) {
                                            index = 8159;
                                        }
                                        b = SoundDecoder.ulawOfPositive[index];
                                    }
                                    pipe.write(b);
                                }
                            }
                        } catch (NullPointerException npe) {
                            // pipe is nulled by stopPlayback, so the write fails. blockIndex has
                            // not moved, so the same block is retried.
                            continue;
                        } catch (IOException ioe) {
                            break;
                        }
                        written += source.blockLengths[blockIndex] >> 1;
                        source.blockSeq[blockIndex] = -1;
                        source.blockData[blockIndex].notify();
                        if (source.blockCount == ++blockIndex) {
                            blockIndex = 0;
                        }
                    } else if (!source.running) {
                        break;
                    } else {
                        owner.soundRanOut();
                        source.blockData[blockIndex].wait();
                    }
                }
            }
        } catch (InterruptedException e) {
        }
        // If stop() set stopRequested, clearing it here releases stop() waiting for this thread.
        // Otherwise the thread ended by itself and clears thread so stop() does not join the
        // current thread.
        synchronized (this) {
            if (stopRequested) {
                stopRequested = false;
                this.notifyAll();
            } else {
                thread = null;
                stop();
            }
        }
    }

    /**
     * Drops the pipe and stream before super.stop() waits for run to finish.
     */
    final synchronized void stop() {
        stopRequested = true;
        if (null != pipe) {
            try {
                pipe.close();
            } catch (Exception e) {
            }
            pipe = null;
        }
        if (null != audioStream) {
            try {
                audioStream.close();
            } catch (Exception e) {
            }
            audioStream = null;
        }
        super.stop();
    }
}
