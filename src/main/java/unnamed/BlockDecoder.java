/*
 * Runs as two threads on one object, told apart by thread name: the one named workerThreadName
 * runs pump, any other runs decode. Each name is the given name followed by a base string. When
 * pump or decode returns, its thread either wakes a stop call waiting on this object or, with none
 * waiting, clears its own thread field.
 */
package unnamed;

public abstract class BlockDecoder
  implements Runnable
{
  String mainThreadName = I.I_2.I(413);
  String workerThreadName = I.I_2.I(422);
  int blockCount = 2;
  Thread mainThread;
  Thread workerThread;
  StreamBuffer source;
  boolean stopped;
  boolean workerExiting;
  byte[] readBuffer;
  int bufferLength;
  int halfLength;
  double rate;
  long[] offsets;
  volatile boolean running = true;

  int seqCounter = 0;
  volatile int readIndex = 0;
  int[] blockSeq;
  byte[][] blockData;

  abstract void pump();

  abstract int decode();

  abstract void shutdown();

  BlockDecoder(StreamBuffer source, double rate, String name) {
    this.mainThread = this.workerThread;
    this.rate = rate;
    this.mainThreadName = name + this.mainThreadName;
    this.workerThreadName = name + this.workerThreadName;

    // The buffer length is read under source's lock; halfLength is half of it, e.g. 4096 gives
    // 2048.
    synchronized (source)
    {
      this.source = source;

      this.bufferLength = this.source.buffer.length;
      this.halfLength = (this.bufferLength >> 1);
    }
    this.readBuffer = new byte[12 + this.bufferLength];
  }

  public final void run()
  {
    // The thread's name picks its role, so the two names must differ.
    if (Thread.currentThread().getName().equals(this.workerThreadName)) {
      pump();

      synchronized (this) {
        // shutdown is waiting on this flag, so it is cleared and waiters are woken.
        if (this.workerExiting) {
          this.workerExiting = false;
          notifyAll();
        } else {
          this.workerThread = null;
        }
      }
    } else {
      // decode returns the block slot it ended on; running is cleared before that slot is
      // notified, so a thread woken there sees it false.
      int i = decode(); synchronized (this) {
        this.running = false;

        if (null != this.blockData) {
          synchronized (this.blockData[i]) {
            // Wakes a thread waiting on the slot where decoding stopped.
            this.blockData[i].notify();
          }
        }

        if (this.stopped) {
          this.stopped = false;
          notifyAll();
        } else {
          this.mainThread = null;
          shutdown();
        }
      }
    }
  }
}
