package unnamed;

import java.io.IOException;
import java.io.PipedInputStream;

// Copies the bytes arriving at a pipe into a shared buffer on its own thread.
public class StreamBuffer implements Runnable {
  private boolean stopRequested;
  private Thread worker;
  private String threadName;
  private PipedInputStream input;
  volatile boolean ended;   // end of the stream reached
  volatile boolean failed;   // if is any error: see errorText
  private volatile String errorText;
  private byte[] chunk;
  volatile byte[] buffer;    // the shared buffer
  private int chunkSize; // chunk size (read limit)
  private volatile int capacity; // buffer size
  volatile int count;       // number of bytes in the buffer

  StreamBuffer(PipedInputStream input, int dim,
      int chunkSize, String threadName) {

    this.input = input;
    this.threadName = threadName;
    this.chunkSize = chunkSize;
    chunk = new byte[this.chunkSize];

    // Set the requested capacity.
    capacity = Math.max(dim, (this.chunkSize << 1));

    buffer = new byte[capacity];
    worker = new Thread(this, this.threadName);
    worker.start();
  }

  // Snatches everything currently arrived there.
  public final void run() {

    try {
      fetch: while (!stopRequested && !ended) {

        // Retrieve data from the buffered stream.
        int wLen = input.available();
        if (0 == wLen || wLen > chunkSize) {
          wLen = chunkSize;
        }
        if (-1 == (wLen = input.read(chunk, 0, wLen))) {
          ended = true;
          break; // means its the end.
        }


        // Wait for room in the buffer, then append.
        synchronized (buffer) {
          while (!stopRequested) {
            if (capacity >= wLen + count) {
              System.arraycopy(chunk, 0, buffer, count, wLen);
              count += wLen;
              buffer.notifyAll(); // spread data to all threads
              continue fetch;
            }
            buffer.wait();
          }
          break;
        }
      }
    } catch (InterruptedException ie) {
    } catch (IOException ioe) {
      errorText = ioe.toString();
      failed = true; // is any error
    }
    // Tells the main thread that the tracing has done.
    synchronized (this) {
      if (stopRequested) {
        stopRequested = false;
        notifyAll();
      } else { // die due to EOF
        worker = null;
        stop();
      }
    }
  }

  // Stops the reading operation and kills thread.
  final synchronized void stop() {
    stopRequested = true;
    synchronized (buffer) {
      buffer.notifyAll();
      // Wakes its threads if any of them was in wait().
    }
    if (null != worker && worker.isAlive()) {
      while (stopRequested) {
        try {
          wait(); // wait for completing the termination
        } catch (InterruptedException ie) {
        }
      }

      try {
        worker.join();
      } catch (InterruptedException ie) {
      }
    }
    worker = null;
    input = null;
  }

} // StreamBuffer
