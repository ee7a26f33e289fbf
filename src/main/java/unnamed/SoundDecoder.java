package unnamed;

import com.jcraft.jogg.Packet;
import com.jcraft.jogg.Page;
import com.jcraft.jogg.StreamState;
import com.jcraft.jogg.SyncState;
import com.jcraft.jorbis.Block;
import com.jcraft.jorbis.Comment;
import com.jcraft.jorbis.DspState;
import com.jcraft.jorbis.Info;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Vector;

/**
 * Runs two threads through run: the worker runs pump, copying source bytes into a pipe, and the
 * main thread, started here, runs decode, which fills a ring of 16-bit sample blocks.
 */
public final class SoundDecoder extends BlockDecoder
  implements Runnable
{
  static byte[] decodeTableA;
  static byte[] decodeTableB;
  /**
   * The -1 sentinel never equals k, so limits[i] stays in bounds after i reaches 8.
   */
  private static int[] limits = { 63, 127, 255, 511, 1023, 2047, 4095, 8191, -1 };
  // positive: samples still to drop; negative: samples of silence still to insert
  volatile int skipBytes;
  private long bytesRead;
  private PipedInputStream pipeIn;
  private PipedOutputStream pipeOut;
  private Vector seekPoints;
  private SyncState inputWindow;
  private StreamState decodeSync;
  private Page readState;
  private Packet frameState;
  private Info sizeTable;
  private Comment startState;
  private DspState outputBuffer;
  private Block writer;
  private int maxBlock;
  private volatile int pending;
  private boolean dither;
  byte[][] blocks;
  int[] blockLengths;

  SoundDecoder(StreamBuffer paramQ, double paramDouble, boolean paramBoolean, int paramInt)
    throws IOException
  {
    super(paramQ, paramDouble, I.I_2.I(431));

    this.dither = paramBoolean;
    // A negative count means silence first; e.g. paramInt 100 gives -800, so 800 zero samples come
    // before the first decoded sample.
    this.skipBytes = (-8 * paramInt);
    this.seekPoints = new Vector();
    this.inputWindow = new SyncState();
    this.decodeSync = new StreamState();
    this.readState = new Page();
    this.frameState = new Packet();
    this.sizeTable = new Info();
    this.startState = new Comment();
    this.outputBuffer = new DspState();
    this.writer = new Block(this.outputBuffer);

    this.pipeOut = new PipedOutputStream(this.pipeIn = new PipedInputStream());
    this.mainThread = new Thread(this, this.mainThreadName);
    this.mainThread.start();
  }

  final void pump()
  {
    try
    {
      while (this.workerExiting == false) {
        if (0 < this.pending) {
          // The pipe write happens outside the source.buffer lock, so the producer can refill while
          // this write blocks.
          this.pipeOut.write(this.readBuffer, 0, this.pending);
          this.pending = 0;
        }
        else
        {
          synchronized (this.source.buffer) {
            if (0 < this.source.count) {
              System.arraycopy(this.source.buffer, 0, this.readBuffer, 0, this.source.count);
              this.pending = this.source.count;
              this.source.count = 0;

              // Wakes a producer waiting for the emptied buffer.
              this.source.buffer.notifyAll();
            } else {
              if ((this.source.failed == true) || (this.source.ended == true)) {
                // Closing the pipe lets decode reach end of input once every byte has been
                // written.
                this.pipeOut.close();
                return;
              }
              this.source.buffer.wait();
            }
          }
        }
      }
    } catch (Exception localException) {
    }
  }

  final int decode() {
    try {
      this.workerThread = new Thread(this, this.workerThreadName);
      this.workerThread.start();

      float[][][] arrayOfFloat = new float[1][][];
      int[] arrayOfInt = new int[1];

      int k = this.inputWindow.buffer(4096);
      int i;
      this.bytesRead += (i = this.pipeIn.read(this.inputWindow.data, k, 4096));
      this.inputWindow.wrote(i);

      this.inputWindow.pageout(this.readState);
      this.decodeSync.init(this.readState.serialno());

      this.sizeTable.init();
      this.startState.init();

      // Any failure in the first header packet aborts decoding through the catch below.
      if ((0 > this.decodeSync.pagein(this.readState)) || (1 != this.decodeSync.packetout(this.frameState)) || (0 > this.sizeTable.synthesis_headerin(this.startState, this.frameState))) {
        throw new InterruptedException();
      }
      // Byte 28 of the first header packet holds log2 of the two block sizes, short in the low nibble.
      int b = this.frameState.packet_base[this.frameState.packet + 28];
      int[] sizes = { 1 << (b & 0xF), 1 << (b >> 4 & 0xF) };
      // read the remaining two header packets
      int j = 0;
      while ((j < 2) && (this.stopped == false)) {
        while ((j < 2) && (this.stopped == false)) {
          int m = this.inputWindow.pageout(this.readState);
          if (0 == m) {
            break;
          }
          if (1 == m) {
            this.decodeSync.pagein(this.readState);

            for (; j < 2; j++) {
              m = this.decodeSync.packetout(this.frameState);
              if (0 == m) {
                break;
              }

              if (-1 == m) {
                throw new InterruptedException();
              }
              this.sizeTable.synthesis_headerin(this.startState, this.frameState);
            }
          }
        }
        k = this.inputWindow.buffer(4096);
        this.bytesRead += (i = this.pipeIn.read(this.inputWindow.data, k, 4096));

        // The end of input before both packets have arrived aborts decoding.
        if ((0 >= i) && (j < 2)) {
          throw new InterruptedException();
        }
        this.inputWindow.wrote(i);
      }
      this.outputBuffer.synthesis_init(this.sizeTable);
      this.writer.init(this.outputBuffer);

      // Example: sizes 256 and 2048 give 101 slots of 2048 bytes each.
      int n = Math.min(sizes[0], sizes[1]);
      this.maxBlock = Math.max(sizes[0], sizes[1]);

      boolean bool1;

      // The arrays are built under this lock, and notifyAll wakes threads waiting for the ring to
      // exist.
      synchronized (this) {
        this.blockCount = (1 + (int)(25600.0D / n));
        this.blocks = new byte[this.blockCount][];
        this.blockData = new byte[this.blockCount][];
        this.blockSeq = new int[this.blockCount];
        this.blockLengths = new int[this.blockCount];

        int i2 = this.blockCount - 1;
        while (i2 >= 0) {
          this.blocks[i2] = new byte[this.maxBlock];
          this.blockData[i2] = new byte[1];
          // A slot is free only while its sequence number is -1.
          this.blockSeq[i2] = -1;
          i2 -= 1;
        }
        notifyAll();
        bool1 = false;
      }

      decodeLoop:
      while (bool1 == false) {
        while (bool1 == false) {
          int i2 = this.inputWindow.pageout(this.readState);
          if (0 == i2) {
            break;
          }
          if (-1 != i2)
          {
            this.decodeSync.pagein(this.readState);

            while (true) {
              int i3 = this.decodeSync.packetout(this.frameState);
              if (0 == i3) {
                bool1 = 0 != this.readState.eos();
                break;
              }
              if (-1 != i3) {
                if (0 == this.writer.synthesis(this.frameState))
                {
                  this.outputBuffer.synthesis_blockin(this.writer);
                }

                int i4;
                while (0 < (i4 = this.outputBuffer.synthesis_pcmout(arrayOfFloat, arrayOfInt))) {
                  // Only the first channel's samples are used.
                  float[] arrayOfFloat1 = arrayOfFloat[0][0];
                  int i5 = arrayOfInt[0];
                  int i6 = i4 < 4096 ? i4 : 4096;

                  // Dropped samples are consumed without being written.
                  if (0 < this.skipBytes) {
                    if (i6 > this.skipBytes) i6 = this.skipBytes;
                    this.skipBytes -= i6;

                    this.outputBuffer.synthesis_read(i6);
                    continue;
                  }
                  if (0 > this.skipBytes) {
                    // Silence comes from a fresh zero array and is capped at i4; decoded samples
                    // stay queued.
                    i6 = -this.skipBytes;
                    if (i6 > i4) i6 = i4;
                    arrayOfFloat1 = new float[i6];
                    i5 = 0;
                  }
                  if (this.stopped == true) {
                    break decodeLoop;
                  }
                  synchronized (this.blockData[this.readIndex]) {
                    if (-1 == this.blockSeq[this.readIndex]) {
                      byte[] arrayOfByte = this.blocks[this.readIndex];
                      int i7 = 0;
                      int i9;
                      if (this.dither == true) {
                        for (int i8 = 0; i8 < i6; i8++) {
                          // Quarter amplitude without clamping; e.g. 1.0f gives 32767 >> 2 = 8191.
                          i9 = (int)(32767.0F * arrayOfFloat1[(i5 + i8)]) >> 2;
                          arrayOfByte[(i7++)] = (byte)i9;
                          arrayOfByte[(i7++)] = (byte)(i9 >>> 8);
                        }
                      } else {
                        for (int i8 = 0; i8 < i6; i8++) {
                          i9 = (int)(32767.0F * arrayOfFloat1[(i5 + i8)]);
                          // Clamp to the 16-bit range; e.g. 1.5f gives 49150, stored as 32767.
                          if (i9 > 32767) i9 = 32767;
                          if (i9 < -32768) i9 = -32768;
                          // Low byte first, two bytes per sample.
                          arrayOfByte[(i7++)] = (byte)i9;
                          arrayOfByte[(i7++)] = (byte)(i9 >>> 8);
                        }
                      }
                      // Inserted silence consumes no decoded samples.
                      if (0 > this.skipBytes) {
                        this.skipBytes += i6;
                      }
                      else
                      {
                        this.outputBuffer.synthesis_read(i6);
                      }

                      this.blockLengths[this.readIndex] = i7;
                      // Increasing sequence numbers mark both the slot's fill order and that it is
                      // in use.
                      this.blockSeq[this.readIndex] = (++this.seqCounter);
                      this.blockData[this.readIndex].notifyAll();

                      if (this.blockCount == ++this.readIndex)
                        this.readIndex = 0;
                    }
                    else
                    {
                      // No samples were consumed, so the same samples are retried after a wake-up.
                      this.blockData[this.readIndex].wait();
                    }
                  }
                }
              }
            }
          }
        }
        if (bool1 == false) {
          k = this.inputWindow.buffer(4096);
          int i1;
          this.bytesRead += (i1 = this.pipeIn.read(this.inputWindow.data, k, 4096));

          // Applies at most one seek point per read, once bytesRead reaches its offset.
          if (0 < this.seekPoints.size()) {
            synchronized (this) {
              long[] arrayOfLong = (long[])this.seekPoints.elementAt(0);
              if (this.bytesRead >= arrayOfLong[0]) {
                this.skipBytes = (int)arrayOfLong[1];
                this.seekPoints.removeElementAt(0);
              }
            }
          }
          this.inputWindow.wrote(i1);
          // The end of input ends decoding.
          bool1 = 0 >= i1;
        }
      }
    }
    catch (Exception localException) {
    }
    // The run method wakes any waiter on this slot.
    return this.readIndex;
  }

  final synchronized void addSeekPoint(long paramLong, int paramInt) {
    // Example: (1000, 50) sets skipBytes to -400 once 1000 bytes have been read.
    long[] arrayOfLong = { paramLong, -8L * paramInt };
    this.seekPoints.addElement(arrayOfLong);
  }

  final float progress() {
    synchronized (this.source.buffer) {
      return (float)(this.source.count + this.pending) / this.bufferLength;
    }
  }

  final synchronized void shutdown() {
    this.workerExiting = true;
    this.stopped = true;

    if (null != this.source) {
      synchronized (this.source.buffer) {
        this.source.buffer.notifyAll();
      }
    }
    // The index is read once because the decode thread may advance it.
    int i = this.readIndex;
    if (null != this.blockData) {
      synchronized (this.blockData[i]) {
        this.blockData[i].notifyAll();
      }
    }
    if ((null != this.workerThread) && (this.workerThread.isAlive() == true)) {
      if (null != this.pipeIn) {
        try {
          // Closing the reading end makes a blocked pump write throw, so pump returns.
          this.pipeIn.close(); } catch (IOException localIOException) {
        }
      }
      while (this.workerExiting == true) {
        try {
          // The wait releases this monitor, so the worker's run can clear workerExiting.
          wait();
        } catch (InterruptedException localInterruptedException2) {
        }
      }
      try {
        this.workerThread.join(); } catch (InterruptedException localInterruptedException1) {
      }
    }
    this.workerThread = null;

    // This is null when the decode thread calls shutdown itself, so no thread joins itself.
    if ((null != this.mainThread) && (this.mainThread.isAlive() == true)) {
      while (this.stopped == true) {
        try {
          wait();
        } catch (InterruptedException localInterruptedException4) {
        }
      }
      try {
        this.mainThread.join(); } catch (InterruptedException localInterruptedException3) {
      }
    }
    this.source = null;
    this.mainThread = null;

    notifyAll();
  }

  static
  {
    decodeTableA = new byte[8160];
    decodeTableB = new byte[8160];

    int i = 0;
    for (int j = 0; j <= 8159; j++) {
      int k = j + 33;
      if (i < 8) {
        // The upper nibble is the segment i and the low nibble is bits i+1 to i+4 of k; e.g. j 0
        // gives k 33, A 0x7F, B 0xFF.
        decodeTableA[j] = (byte)(((i << 4 | k >> i + 1 & 0xF) ^ 0x7F) & 0xFF);
        decodeTableB[j] = (byte)(((i << 4 | k >> i + 1 & 0xF) ^ 0xFF) & 0xFF);
      } else {
        decodeTableA[j] = 0;
        decodeTableB[j] = -128;
      }
      if (k == limits[i])
        i++;
    }
  }
}
