package unnamed;

public abstract class SoundThread extends PlaybackWorker {
    private static String threadName = I.I_2.I(394);

    boolean muted;
    SoundDecoder source;
    ztmPlayer owner;

    /**
     * Copies the source and mute state from the player and starts the worker thread.
     */
    final synchronized void attach(ztmPlayer v) {
        source = v.soundDecoder;
        muted = v.muted;
        owner = v;
        thread = new Thread(this, threadName);
        thread.start();
    }

    void mute() {
        muted = true;
    }

    void unmute() {
        muted = false;
    }

    /**
     * Sets stopRequested and wakes owner.soundSignal, this and the current block's lock. It then
     * waits until the worker clears stopRequested before joining. thread is cleared first when
     * called from the worker itself.
     */
    synchronized void stop() {
        stopRequested = true;
        if (null != owner) {
            synchronized (owner.soundSignal) {
                owner.soundSignal.notifyAll();
            }
        }
        if ((null != thread) && thread.isAlive()) {
            this.notifyAll();
            int i = blockIndex;
            if (null != source.blockData) {
                synchronized (source.blockData[i]) {
                    source.blockData[i].notifyAll();
                }
            }
            while (stopRequested) {
                try {
                    this.wait();
                } catch (InterruptedException e) {
                }
            }

            try {
                thread.join();
            } catch (InterruptedException e) {
            }
        }
        owner = null;
        source = null;
        thread = null;
        finished = true;
    }

    protected abstract long position();
}
