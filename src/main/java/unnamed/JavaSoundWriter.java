package unnamed;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

/**
 * Worker thread that takes filled blocks from source and writes their 16-bit samples, scaled by the
 * player's volume, to a Java Sound line. SoundLineListener wakes owner.soundSignal when the line
 * starts and the lock of stopLock(m) when it stops.
 */
public final class JavaSoundWriter extends SoundThread {
    static final AudioFormat format = new AudioFormat(8000F, 16, 1, true, false);

    private volatile SourceDataLine line;
    private final Object stopLock = new Object();

    static Object stopLock(JavaSoundWriter m) {
        return m.stopLock;
    }

    // The line's position; it stands still while the line is stopped.
    protected final long position() {
        SourceDataLine l = line;
        return null != l ? l.getMicrosecondPosition() : 0L;
    }

    final void stopPlayback() throws InterruptedException {
        synchronized (stopLock) {
            paused = true;
            if (line.isRunning()) {
                line.stop();
            }
        }
    }

    /**
     * Waits for the first block as AudioWriter does, then opens the line and lets run write to it.
     */
    final void startPlayback() throws InterruptedException {
        synchronized (this) {
            synchronized (source) {
                while (null == source.blocks) {
                    if (!source.running) {
                        stop();
                        return;
                    } else {
                        source.wait();
                    }
                }
            }
            try {
                line = AudioSystem.getSourceDataLine(format);
                line.addLineListener(new SoundLineListener(this));
                line.open(format, 3200);
            } catch (LineUnavailableException | IllegalArgumentException e) {
                stop();
                return;
            }
            line.start();
            paused = false;
            this.notifyAll();
        }
    }

    /**
     * Starts the line again and returns once it runs, or once stop() wakes owner.soundSignal.
     */
    final void waitForPlayback() throws InterruptedException {
        synchronized (owner.soundSignal) {
            synchronized (this) {
                line.start();
                paused = false;
                this.notifyAll();
            }
            owner.soundSignal.wait();
        }
    }

    public final void run() {
        byte[] out = new byte[0];
        try {
            while (true) {
                synchronized (this) {
                    while (paused && !stopRequested) {
                        this.wait();
                    }
                }
                if (stopRequested) {
                    break;
                }
                int length;
                synchronized (source.blockData[blockIndex]) {
                    // Block blockIndex is ready while blockSeq[blockIndex] > 0; once copied it is
                    // freed for the decoder.
                    if (0 < source.blockSeq[blockIndex]) {
                        length = source.blockLengths[blockIndex];
                        if (out.length < length) {
                            out = new byte[length];
                        }
                        byte[] in = source.blocks[blockIndex];
                        for (int k = 0; k < length; k += 2) {
                            int u = muted ? 0 : Math.round(((in[k + 1] << 8) | (in[k] & 0xff)) * owner.volume);
                            out[k] = (byte) u;
                            out[k + 1] = (byte) (u >> 8);
                        }
                        source.blockSeq[blockIndex] = -1;
                        source.blockData[blockIndex].notify();
                        if (source.blockCount == ++blockIndex) {
                            blockIndex = 0;
                        }
                    } else if (!source.running) {
                        line.drain();
                        break;
                    } else {
                        owner.soundRanOut();
                        source.blockData[blockIndex].wait();
                        continue;
                    }
                }
                // Written outside the block's lock, so the decoder goes on meanwhile.
                line.write(out, 0, length);
            }
        } catch (InterruptedException e) {
        }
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
     * Closes the line, which releases a blocked write, before super.stop() waits for run to finish.
     */
    final synchronized void stop() {
        stopRequested = true;
        if (null != line) {
            line.flush();
            line.close();
        }
        super.stop();
    }
}
