/*
 * Decodes an Ogg Vorbis stream from a StreamBuffer into a ring of 16-bit little-endian PCM slots,
 * using the JOgg and JOrbis libraries. The constructor starts mainThread on this object, and
 * decode starts workerThread on it too. pump moves bytes from source.buffer into a pipe, and
 * decode reads that pipe, parses the three header packets, sizes the ring, then fills slots in
 * turn. A slot is free while its blockSeq is -1 and gets a rising sequence number once filled.
 * skipSamples, set at construction or by a passed seek point, drops or pads samples, and shutdown
 * stops both loops and joins the threads.
 */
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

public final class SoundDecoder extends BlockDecoder
  implements Runnable
{
  /**
   * Filled once by the static block, indexed by j where the entry encodes j + 33; the two tables
   * differ only in the XOR mask.
   */
  static byte[] ulawOfNegative;
  static byte[] ulawOfPositive;
  /**
   * The static block moves to the next segment when j + 33 equals an entry. The final -1 never
   * matches, so the segment stops at 8 and never indexes past the array.
   */
  private static int[] limits = { 63, 127, 255, 511, 1023, 2047, 4095, 8191, -1 };
  // positive: samples still to drop; negative: samples of silence still to insert
  volatile int skipSamples;
  /**
   * Running total of bytes read from the pipe, compared with seek point positions.
   */
  private long bytesRead;
  private PipedInputStream pipeIn;
  private PipedOutputStream pipeOut;
  private Vector seekPoints;
  private SyncState syncState;
  private StreamState streamState;
  private Page page;
  private Packet packet;
  private Info info;
  private Comment comment;
  private DspState dspState;
  private Block block;
  /**
   * Larger of the two block sizes; each ring slot is allocated with this many bytes.
   */
  private int maxBlock;
  /**
   * Bytes copied into readBuffer by pump and not yet written to the pipe; progress counts them.
   */
  private volatile int pending;
  /**
   * When true, samples are divided by four instead of clamped.
   */
  private boolean quarterAmplitude;
  byte[][] blocks;
  int[] blockLengths;

  /**
   * mainThread starts only after every field is set, because it runs this object at once.
   */
  SoundDecoder(StreamBuffer source, double rate, boolean quarterAmplitude, int offsetMs)
    throws IOException
  {
    super(source, rate, I.I_2.I(431));

    this.quarterAmplitude = quarterAmplitude;
    // A negative count means silence first; e.g. offsetMs 100 gives -800, so 800 zero samples come
    // before the first decoded sample.
    this.skipSamples = (-8 * offsetMs);
    this.seekPoints = new Vector();
    this.syncState = new SyncState();
    this.streamState = new StreamState();
    this.page = new Page();
    this.packet = new Packet();
    this.info = new Info();
    this.comment = new Comment();
    this.dspState = new DspState();
    this.block = new Block(this.dspState);

    this.pipeOut = new PipedOutputStream(this.pipeIn = new PipedInputStream());
    this.mainThread = new Thread(this, this.mainThreadName);
    this.mainThread.start();
  }

  /**
   * Loops until workerExiting is set. It writes any pending bytes to the pipe; otherwise it takes
   * everything in source.buffer under its lock, clears source.count and notifies so a producer can
   * refill. Once the source is empty and has failed or ended, closing the pipe makes decode's read
   * return -1, which it treats as the end of input.
   */
  final void pump()
  {
    try
    {
      while (!this.workerExiting) {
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

              this.source.buffer.notifyAll();
            } else {
              if (this.source.failed || this.source.ended) {
                this.pipeOut.close();
                return;
              }
              // Woken by a producer or by shutdown; the outer loop then rechecks workerExiting.
              this.source.buffer.wait();
            }
          }
        }
      }
    } catch (Exception e) {
    }
  }

  /**
   * Returns readIndex, the next slot it would fill, once decoding ends or is stopped; any
   * exception, including a read from the closed pipe, leads through the catch to the same return.
   */
  final int decode() {
    try {
      this.workerThread = new Thread(this, this.workerThreadName);
      this.workerThread.start();

      float[][][] pcm = new float[1][][];
      int[] index = new int[1];

      int k = this.syncState.buffer(4096);
      int i;
      // This one read must hold the whole first page, since a single pageout is tried before its
      // packet is parsed.
      this.bytesRead += (i = this.pipeIn.read(this.syncState.data, k, 4096));
      this.syncState.wrote(i);

      this.syncState.pageout(this.page);
      this.streamState.init(this.page.serialno());

      this.info.init();
      this.comment.init();

      if ((0 > this.streamState.pagein(this.page)) || (1 != this.streamState.packetout(this.packet)) || (0 > this.info.synthesis_headerin(this.comment, this.packet))) {
        throw new InterruptedException();
      }
      // Byte 28 of the first header packet holds log2 of the two block sizes, short in the low nibble.
      int b = this.packet.packet_base[this.packet.packet + 28];
      // Example: b 0xB8 gives sizes 256 and 2048.
      int[] sizes = { 1 << (b & 0xF), 1 << (b >> 4 & 0xF) };
      // read the remaining two header packets
      int j = 0;
      // j counts the two remaining header packets; the inner loop drains complete pages, and the
      // outer loop reads another 4096 bytes when more are needed.
      while ((j < 2) && !this.stopped) {
        while ((j < 2) && !this.stopped) {
          int m = this.syncState.pageout(this.page);
          if (0 == m) {
            break;
          }
          if (1 == m) {
            this.streamState.pagein(this.page);

            for (; j < 2; j++) {
              m = this.streamState.packetout(this.packet);
              if (0 == m) {
                break;
              }

              if (-1 == m) {
                throw new InterruptedException();
              }
              this.info.synthesis_headerin(this.comment, this.packet);
            }
          }
        }
        k = this.syncState.buffer(4096);
        this.bytesRead += (i = this.pipeIn.read(this.syncState.data, k, 4096));

        // The end of input before both packets have arrived aborts decoding.
        if ((0 >= i) && (j < 2)) {
          throw new InterruptedException();
        }
        this.syncState.wrote(i);
      }
      this.dspState.synthesis_init(this.info);
      this.block.init(this.dspState);

      int n = Math.min(sizes[0], sizes[1]);
      this.maxBlock = Math.max(sizes[0], sizes[1]);

      boolean eos;

      // Built under this object's lock; notifyAll wakes threads waiting on this decoder once the
      // arrays exist.
      synchronized (this) {
        // Sized from the short block: n 256 gives 1 + 100 = 101 slots, n 128 gives 201.
        this.blockCount = (1 + (int)(25600.0D / n));
        this.blocks = new byte[this.blockCount][];
        this.blockData = new byte[this.blockCount][];
        this.blockSeq = new int[this.blockCount];
        this.blockLengths = new int[this.blockCount];

        int i2 = this.blockCount - 1;
        while (i2 >= 0) {
          this.blocks[i2] = new byte[this.maxBlock];
          // Used below as the lock for each slot.
          this.blockData[i2] = new byte[1];
          this.blockSeq[i2] = -1;
          i2 -= 1;
        }
        notifyAll();
        eos = false;
      }

      decodeLoop:
      while (!eos) {
        while (!eos) {
          int i2 = this.syncState.pageout(this.page);
          if (0 == i2) {
            break;
          }
          if (-1 != i2)
          {
            this.streamState.pagein(this.page);

            while (true) {
              int result = this.streamState.packetout(this.packet);
              if (0 == result) {
                // Once a page's packets are drained, eos comes from that page's flag.
                eos = 0 != this.page.eos();
                break;
              }
              if (-1 != result) {
                // A packet that fails synthesis skips blockin, but PCM already pending is still
                // drained.
                if (0 == this.block.synthesis(this.packet))
                {
                  this.dspState.synthesis_blockin(this.block);
                }

                int available;
                while (0 < (available = this.dspState.synthesis_pcmout(pcm, index))) {
                  // Only the first channel is kept.
                  float[] samples = pcm[0][0];
                  int from = index[0];
                  int count = available < 4096 ? available : 4096;

                  // Dropping: skipSamples 300 with 1024 available consumes 300 samples and loops
                  // to emit the other 724.
                  if (0 < this.skipSamples) {
                    if (count > this.skipSamples) count = this.skipSamples;
                    this.skipSamples -= count;

                    this.dspState.synthesis_read(count);
                    continue;
                  }
                  // Padding leaves the decoded samples unread and writes a zeroed array instead:
                  // -800 with 1024 available writes 800 zeros, then the same 1024 samples come out
                  // on the next pass.
                  if (0 > this.skipSamples) {
                    count = -this.skipSamples;
                    if (count > available) count = available;
                    samples = new float[count];
                    from = 0;
                  }
                  if (this.stopped) {
                    break decodeLoop;
                  }
                  synchronized (this.blockData[this.readIndex]) {
                    if (-1 == this.blockSeq[this.readIndex]) {
                      byte[] out = this.blocks[this.readIndex];
                      int length = 0;
                      int sample;
                      if (this.quarterAmplitude) {
                        for (int at = 0; at < count; at++) {
                          // Quartered without clamping: 0.5 gives 16383, then 4095.
                          sample = (int)(32767.0F * samples[(from + at)]) >> 2;
                          out[(length++)] = (byte)sample;
                          out[(length++)] = (byte)(sample >>> 8);
                        }
                      } else {
                        for (int at = 0; at < count; at++) {
                          // Each sample is stored low byte first: 0.5 gives 16383, bytes 0xFF then
                          // 0x3F.
                          sample = (int)(32767.0F * samples[(from + at)]);
                          if (sample > 32767) sample = 32767;
                          if (sample < -32768) sample = -32768;
                          out[(length++)] = (byte)sample;
                          out[(length++)] = (byte)(sample >>> 8);
                        }
                      }
                      // Padding used no decoded samples, so only the silence count moves.
                      if (0 > this.skipSamples) {
                        this.skipSamples += count;
                      }
                      else
                      {
                        this.dspState.synthesis_read(count);
                      }

                      this.blockLengths[this.readIndex] = length;
                      // Numbers rise by one for each filled slot.
                      this.blockSeq[this.readIndex] = (++this.seqCounter);
                      this.blockData[this.readIndex].notifyAll();

                      if (this.blockCount == ++this.readIndex)
                        this.readIndex = 0;
                    }
                    else
                    {
                      // Woken when the slot is freed or by shutdown; nothing was consumed, so
                      // pcmout returns the same samples afterwards.
                      this.blockData[this.readIndex].wait();
                    }
                  }
                }
              }
            }
          }
        }
        if (!eos) {
          k = this.syncState.buffer(4096);
          int read;
          this.bytesRead += (read = this.pipeIn.read(this.syncState.data, k, 4096));

          // Only the first point is checked, once per read, so points take effect in the order
          // added and must be queued in rising position order.
          if (0 < this.seekPoints.size()) {
            synchronized (this) {
              long[] point = (long[])this.seekPoints.elementAt(0);
              if (this.bytesRead >= point[0]) {
                this.skipSamples = (int)point[1];
                this.seekPoints.removeElementAt(0);
              }
            }
          }
          this.syncState.wrote(read);
          // The end of input ends decoding.
          eos = 0 >= read;
        }
      }
    }
    catch (Exception e) {
    }
    return this.readIndex;
  }

  /**
   * Queues a point that decode applies once bytesRead reaches position; the lock guards the queue
   * it checks.
   */
  final synchronized void addSeekPoint(long position, int offsetMs) {
    // Example: (1000, 50) sets skipSamples to -400 once 1000 bytes have been read.
    long[] point = { position, -8L * offsetMs };
    this.seekPoints.addElement(point);
  }

  /**
   * Example: source.count 1000 plus pending 1000 over bufferLength 8000 gives 0.25.
   */
  final float progress() {
    synchronized (this.source.buffer) {
      return (float)(this.source.count + this.pending) / this.bufferLength;
    }
  }

  /**
   * Sets both stop flags, wakes pump on source.buffer and decode on its current slot, and closes
   * the pipe so decode's later reads from it fail.
   */
  final synchronized void shutdown() {
    this.workerExiting = true;
    this.stopped = true;

    if (null != this.source) {
      synchronized (this.source.buffer) {
        this.source.buffer.notifyAll();
      }
    }
    int i = this.readIndex;
    if (null != this.blockData) {
      synchronized (this.blockData[i]) {
        this.blockData[i].notifyAll();
      }
    }
    if ((null != this.workerThread) && this.workerThread.isAlive()) {
      if (null != this.pipeIn) {
        try {
          this.pipeIn.close(); } catch (IOException ioe) {
        }
      }
      // wait releases this object's lock, so synchronized methods such as addSeekPoint can run
      // while shutdown blocks until workerExiting reads false.
      while (this.workerExiting) {
        try {
          wait();
        } catch (InterruptedException ie) {
        }
      }
      try {
        this.workerThread.join(); } catch (InterruptedException ie) {
      }
    }
    this.workerThread = null;

    if ((null != this.mainThread) && this.mainThread.isAlive()) {
      // The same wait is keyed on stopped for mainThread.
      while (this.stopped) {
        try {
          wait();
        } catch (InterruptedException ie) {
        }
      }
      try {
        this.mainThread.join(); } catch (InterruptedException ie) {
      }
    }
    this.source = null;
    this.mainThread = null;

    notifyAll();
  }

  /**
   * i is the current segment: j 0 to 30 (k 33 to 63) form segment 0, j 4063 to 8158 form segment
   * 7, and only j 8159 reaches segment 8 and the else branch.
   */
  static
  {
    ulawOfNegative = new byte[8160];
    ulawOfPositive = new byte[8160];

    int i = 0;
    for (int j = 0; j <= 8159; j++) {
      int k = j + 33;
      if (i < 8) {
        // The upper nibble is the segment i and the low nibble is bits i+1 to i+4 of k; e.g. j 0
        // gives k 33, ulawOfNegative 0x7F, ulawOfPositive 0xFF.
        ulawOfNegative[j] = (byte)(((i << 4 | k >> i + 1 & 0xF) ^ 0x7F) & 0xFF);
        ulawOfPositive[j] = (byte)(((i << 4 | k >> i + 1 & 0xF) ^ 0xFF) & 0xFF);
      } else {
        ulawOfNegative[j] = 0;
        ulawOfPositive[j] = -128;
      }
      if (k == limits[i])
        i++;
    }
  }
}
