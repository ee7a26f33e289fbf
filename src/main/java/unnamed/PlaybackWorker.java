package unnamed;

// Base of the worker classes; the subclasses implement the steps and run().
public abstract class PlaybackWorker implements Runnable {
   boolean finished;
   volatile boolean paused = true;
   boolean stopRequested;
   Thread thread;
   volatile int blockIndex;

   abstract void stopPlayback() throws InterruptedException;
   abstract void startPlayback() throws InterruptedException;
   abstract void waitForPlayback() throws InterruptedException;

   public abstract void run();
} // PlaybackWorker
