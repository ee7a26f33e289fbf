package unnamed;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

/**
 * Worker thread that takes filled blocks from source and writes their 16-bit samples, scaled by the
 * player's volume, to a Java Sound line. SoundLineListener wakes owner.soundSignal when the line
 * starts and the lock of I(m) when it stops.
 */
public final class JavaSoundWriter extends SoundThread {
    static final AudioFormat format = new AudioFormat(8000F, 16, 1, true, false);

    private volatile SourceDataLine line;
    private final Object stopLock = new Object();

    static Object I(JavaSoundWriter m) {
        return m.stopLock;
    }

    // The line's position; it stands still while the line is stopped.
    protected final long B() {
        SourceDataLine l = line;
        return null != l ? l.getMicrosecondPosition() : 0L;
    }

    final void stopPlayback() throws InterruptedException {
        synchronized (stopLock) {
            J = true;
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
                        C();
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
                C();
                return;
            }
            line.start();
            J = false;
            this.notifyAll();
        }
    }

    /**
     * Starts the line again and returns once it runs, or once C() wakes owner.soundSignal.
     */
    final void waitForPlayback() throws InterruptedException {
        synchronized (owner.soundSignal) {
            synchronized (this) {
                line.start();
                J = false;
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
                    while (J && !S) {
                        this.wait();
                    }
                }
                if (S) {
                    break;
                }
                int length;
                synchronized (source.blockData[E]) {
                    // Block E is ready while blockSeq[E] > 0; once copied it is freed for the decoder.
                    if (0 < source.blockSeq[E]) {
                        length = source.blockLengths[E];
                        if (out.length < length) {
                            out = new byte[length];
                        }
                        byte[] in = source.blocks[E];
                        for (int k = 0; k < length; k += 2) {
                            int u = muted ? 0 : Math.round(((in[k + 1] << 8) | (in[k] & 0xff)) * owner.volume);
                            out[k] = (byte) u;
                            out[k + 1] = (byte) (u >> 8);
                        }
                        source.blockSeq[E] = -1;
                        source.blockData[E].notify();
                        if (source.blockCount == ++E) {
                            E = 0;
                        }
                    } else if (!source.running) {
                        line.drain();
                        break;
                    } else {
                        owner.soundRanOut();
                        source.blockData[E].wait();
                        continue;
                    }
                }
                // Written outside the block's lock, so the decoder goes on meanwhile.
                line.write(out, 0, length);
            }
        } catch (InterruptedException e) {
        }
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
     * Closes the line, which releases a blocked write, before super.C() waits for run to finish.
     */
    final synchronized void C() {
        S = true;
        if (null != line) {
            line.flush();
            line.close();
        }
        super.C();
    }
}
