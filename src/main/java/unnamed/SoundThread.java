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
        A = new Thread(this, threadName);
        A.start();
    }

    void mute() {
        muted = true;
    }

    void unmute() {
        muted = false;
    }

    /**
     * Sets S and wakes owner.soundSignal, this and the current block's lock. It then waits until
     * the worker clears S before joining. A is cleared first when called from the worker itself.
     */
    synchronized void C() {
        S = true;
        if (null != owner) {
            synchronized (owner.soundSignal) {
                owner.soundSignal.notifyAll();
            }
        }
        if ((null != A) && A.isAlive()) {
            this.notifyAll();
            int i = E;
            if (null != source.blockData) {
                synchronized (source.blockData[i]) {
                    source.blockData[i].notifyAll();
                }
            }
            while (S) {
                try {
                    this.wait();
                } catch (InterruptedException e) {
                }
            }

            try {
                A.join();
            } catch (InterruptedException e) {
            }
        }
        owner = null;
        source = null;
        A = null;
        F = true;
    }

    protected abstract long B();
}
