package unnamed;

// Base of the worker classes; the subclasses implement the steps and run().
public abstract class PlaybackWorker implements Runnable {
   boolean F;
   volatile boolean J = true;
   boolean S;
   Thread A;
   volatile int E;

   abstract void stopPlayback() throws InterruptedException;
   abstract void startPlayback() throws InterruptedException;
   abstract void waitForPlayback() throws InterruptedException;

   public abstract void run();
} // PlaybackWorker
