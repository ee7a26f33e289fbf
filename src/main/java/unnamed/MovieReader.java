package unnamed;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.URL;
import java.net.URLConnection;

public final class MovieReader implements Runnable {

   // Size of the copy buffer.
   final static int DEFAULT_BUFFER_SIZE = 1024;

   private Thread worker;
   private ztmPlayer player;
   private volatile boolean stopped;
   volatile int state;    // 0:initial  1-5:intermediate  -1:error (stopped)

   // The data are read by each pipe.
   volatile PipedInputStream videoIn;
   volatile PipedInputStream soundIn;

   // Used by private input streams.
   private PipedOutputStream videoOut;
   private PipedOutputStream soundOut;

   // The header buffer.
   private byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];

   // Values of the anchor found by skipPending().
   long anchorTime;
   long timeAfterAnchor; // time estimated from the position minus the anchor time
   int soundOffset;      // anchor offset, corrected by a positive timeAfterAnchor

   // Name of the worker threads.
   private static String threadName = I.I_2.I(886);

   // Measured connection speed; -1 until measured.
   private static long bitRate = -1;

   // Block header read ahead by skipPending(); run() handles it first.
   private boolean pendingChunk;
   private byte pendingType;
   private int pendingLength;

   // Shared among all instances.
   private static int[] scrambleKey;
   private static boolean fastSeek;

   MovieReader(ztmPlayer player) {
      this.player = player; // a container of the parameters

      // Start running.
      worker = new Thread(this, threadName);
      worker.start();
   }


   // Traces the incoming stream of video and sound blocks.
   public final void run() {
      int w;        // record width per view
      int len;      // block length
      byte[] packs; // work buffer
      byte type;    // type of a block

      // Variables for local use.
      long soundPos = 0; // bytes of sound blocks passed on so far
      byte[] tmp = new byte[4];
      String errMsg = ""; // prefix of the error message; null shows none

      InputStream stream = null;
      DataInputStream dataIn;

      try {
         // Take a pipe for each of the up/down streams.
         videoIn = new PipedInputStream(videoOut = new PipedOutputStream());
         soundIn = new PipedInputStream(soundOut = new PipedOutputStream());

         // Take out the header.
         if (!player.headersRead) {
            player.readingUrl = player.movieUrl;

            state = 1;
            errMsg = I.I_2.I(651);
            stream = openStream(player.movieUrl, false, -1);
            dataIn = new DataInputStream(stream);

            // Parse the main header (9 bytes).
            dataIn.readFully(buffer, 0, 9);
            w = parseFormat(readUnsignedShort(buffer, 0));
            int nViews = buffer[4] & 0xff;
            player.duration = 1000L * readUnsignedInt(buffer, 5);

            // Take out the informations on each view.
            len = w * nViews + 4;
            packs = new byte[len];
            dataIn.readFully(packs, 0, len);
            long[] pos = new long[nViews];
            long[] dur = new long[nViews];
            long[] end = new long[nViews];
            int[] wid = new int[nViews];
            int[] hei = new int[nViews];
            double[] fps = new double[nViews];
            long[] reg = new long[nViews];

            for (int i = 0; i < nViews; ++i) {
               end[i] = pos[i] = readUnsignedInt(packs, w * i);
               dur[i] = readUnsignedInt(packs, 4 + w * i);
               end[i] += dur[i];
               wid[i] = readUnsignedShort(packs, 8 + w * i);     // in px
               hei[i] = readUnsignedShort(packs, 10 + w * i);    // in px
               fps[i] = 0.000001D * readUnsignedInt(packs, 12 + w * i);
               if (player.fastSeekFormat) {
                  reg[i] = readUnsignedInt(packs, 16 + w * i);
               }
            }

            // Choose the default view.
            int defView = 0;
            String urlStr = player.movieUrl.toExternalForm();
            boolean bNewVer = urlStr.substring(urlStr.length() - 11)
               .equals(I.I_2.I(683));
            if (bNewVer) {
               dataIn.close(); // close the main header

               // Check if switching view is reasonable.
               if (1 < nViews) {

                  // Obtain a bit rate for switching the view.
                  if (-1 == bitRate) {
                     state = 2;

                     // Download a sample and measure the receiving rate.
                     final SpeedSample loadObs = new SpeedSample(
                        urlStr.substring(0, urlStr.length() - 11)
                        + I.I_2.I(695)
                        );
                     synchronized (loadObs) {
                        for (int cnt = 0; loadObs.loading(); ++cnt) {
                           if (0 == cnt % 25) {
                              player.status(0 != cnt % 50
                                    ? null
                                    : I.I_2.I(704));
                           } else {
                              loadObs.wait(20); // waiting for notification
                           }
                        }
                     }
                     player.status(null);
                     bitRate = loadObs.rate() << 3;
                  }

                  // Select the largest view below the bit rate, else the smallest.
                  for (int i = (defView = 0); i < nViews; ++i) {
                     if (end[i] < end[defView]) {
                        defView = i;
                     }
                  }
                  for (int i = 0; i < nViews; ++i) {
                     if (bitRate > end[i]
                        && end[i] > end[defView]) {
                        defView = i;
                     }
                  }

               } // if more than one view
            }

            // Set the data of the default view.
            player.videoWidth = wid[defView];
            player.videoHeight = hei[defView];
            player.fps = fps[defView];
            player.videoByteRate = pos[defView] >> 3; // scale
            player.soundByteRate = dur[defView] >> 3; // scale
            if (0D >= player.soundByteRate) {
               // Flawed length.
               player.soundMode = 0;
            }
            player.dataLength = reg[defView];

            // Set the sequence.
            scrambleKey = new int[] { 1, 3, 4, 1, 5, 6, 1, 4 };

            // Wait until told to open the default view.
            state = 3;
            synchronized (this) {
               if (!stopped) { // unless stop() came first; it wakes this wait too
                  wait();
               }
            }
            if (bNewVer) {
               state = 4;
               errMsg = I.I_2.I(727);
               player.readingUrl = new URL(
                     urlStr.substring(0, urlStr.length() - 11)
                     + I.I_2.I(757)
                     + defView
                     + I.I_2.I(759));
               stream = openStream(player.readingUrl, false, -1);
               dataIn = new DataInputStream(stream);

               // Parse the header of the default view.
               if (player.fastSeekFormat) {
                  dataIn.readFully(packs = new byte[29 + 8], 0, packs.length);
               } else {
                  dataIn.readFully(packs = new byte[29], 0, packs.length);
               }

               parseFormat(readUnsignedShort(packs, 0));

            } // if new version
            // Read the view index.
            if (player.fastSeekFormat) {
               player.anchorBackStep = (long)(1.5 * readUnsignedInt(packs,
                     (bNewVer ? 33 : 24)
                        ));
            }

            // Save the stream for reading data.
            errMsg = null;
            player.dataStream = new DataInputStream(
               new UnscramblingInputStream(stream, scrambleKey));

         } else {
            // Reused player: seek to the requested position.
            skipPending(false);

         } // if new player

         // Notify main thread to start playing.
         synchronized (this) {
            state = 5;
            notifyAll();
         }


         /* Passes the header blocks down the pipes.
          * A new player reads them from the stream,
          * a reused one resends the saved sound header.
          */
         len = 0;
         if (!player.headersRead) {
            // Adjust the byte offset.
            player.dataLength -= 37;

            // Check if it is the FastSeek ready version.
            if (player.fastSeekFormat) {
               player.dataStream.read(tmp);
               if (808671318 != readUnsignedInt(tmp, 0)) {
                  MessageDialog.showMessage(I.I_2.I(766));
                  player.remove(player.container);
                  player.seekable = false;
                  player.failed = true;
               }
            }
            player.headersRead = true;

            // Read the header blocks and pass them down the pipes.
            for (int i = 0; i < (len = (ztmPlayer.soundMode != 0 ? 2 : 1)); ++i) {
               player.dataStream.readFully(tmp);
               type = tmp[3];
               tmp[3] = 0; // leave the length only
               len = (int)readUnsignedInt(tmp, 0);

               if (0 == type) { // video header block
                  packs = player.videoHeader = new byte[len];
                  player.dataStream.readFully(packs, 0, len);
                  videoOut.write(packs);
                  player.dataLength -= packs.length + 4;

               } else if (1 == type) { // sound header block
                  packs = player.soundHeader = new byte[len];
                  player.dataStream.readFully(packs, 0, len);
                  soundOut.write(packs);
                  player.dataLength -= packs.length + 4;
               }
            }
         } else if (0 != ztmPlayer.soundMode && !stopped) {
            soundOut.write(player.soundHeader);
         }


         /* Tracing loop.
          */
         while (!stopped) {
            // Read the block type/length data.
            if (pendingChunk) {
               type = pendingType;
               len = pendingLength;
               pendingChunk = false;
            } else {
               try {
                  buffer[0] = player.dataStream.readByte();
               } catch (EOFException eofe) {
                  // End of the stream; finish loading.
                  break;
               }

               player.dataStream.readFully(buffer, 1, 3);

               // The fourth byte is the block type, the others the length.
               type = buffer[3];
               buffer[3] = 0;
               len = (int)readUnsignedInt(buffer, 0);
            }
            PipedOutputStream out;
            switch (type) {
               // Anchor offsets: two shorts.
               case 3:
                  if (ztmPlayer.soundMode == 0 || 4 != len) {
                     player.bytesRead += 4 + skipBytes(len);
                     continue;
                  }
                  player.dataStream.readFully(buffer, 0, 4);
                  player.bytesRead += 8;
                  if (null != player.soundDecoder) {
                     player.soundDecoder.addSeekPoint(soundPos,
                        (short)readUnsignedShort(buffer, 0) - (short)readUnsignedShort(buffer, 2));
                  }
                  continue;

               // Video block goes to the video pipe.
               case 0:
                  out = videoOut;
                  break;

               // Sound block goes to the sound pipe.
               case 1:
                  if (ztmPlayer.soundMode == 0) {
                     player.bytesRead += 4 + skipBytes(len);
                     continue;
                  }
                  out = soundOut;
                  soundPos += len;
                  break;

               // Unknown tag; ignore it.
               default:
                  player.bytesRead += 4 + skipBytes(len);
                  continue;
            } // switch

            player.bytesRead += 4;
            while (!stopped && 0 < len && !pendingChunk) {
               int readLen = (len > DEFAULT_BUFFER_SIZE
                  ? DEFAULT_BUFFER_SIZE : len);

               player.dataStream.readFully(buffer, 0, readLen);
               len -= readLen;

               if (!stopped && !pendingChunk) {
                  out.write(buffer, 0, readLen);
                  player.bytesRead += readLen;
               }
            }
         } // while not stopped

      } catch (InterruptedException ie) {

      } catch (IOException ioe) {
         if (!stopped) {
            state = -1;
            if (null != errMsg) {
               MessageDialog.showMessage(errMsg + I.I_2.I(785)
                  + ioe.getMessage());
            }
         }
         // A failure before the stream was handed on leaves it to close here.
         try {
            if (null != errMsg && null != stream) {
               stream.close();
            }
         } catch (IOException e) {
         }
      }
      // Tell a waiting stop() that the thread has finished,
      // otherwise release the resources here.
      synchronized (this) {
         if (stopped) {
            stopped = false;
            notify();
         } else {
            worker = null;
            stop();
         }
      }
   }


   // Stops the reading operation and kills this thread.
   final synchronized void stop() {
      stopped = true;

      // If downloading hasn't been finished yet, do it.
      if (null != worker && worker.isAlive()) {
         try { // trigger to finish loading
            if (null != soundIn) {
               soundIn.close();
               soundOut.close();
            }
         } catch (IOException ioe) {
         }
         try { // trigger to finish loading
            if (null != videoIn) {
               videoIn.close();
               videoOut.close();
            }
         } catch (IOException ioe) {
         }

         try {
            notifyAll(); // release a wait for the open command
            while (stopped) { // until finished to stop
               wait();  // be notified by run() above
            }
            worker.join();
         } catch (InterruptedException ie) {
         }
      }

      player = null;
      worker = null;
   }


   // Reads two or four bytes as unsigned little-endian short/integer value.
   private static final int readUnsignedShort(byte buf[], int i) {
      return (buf[i] & 0xff)
         + ((buf[1 + i] & 0xff) << 8);
   }

   private static final long readUnsignedInt(byte buf[], int i) {
      return (buf[i] & 0xffL)
         + ((buf[1 + i] & 0xffL) << 8)
         + ((buf[2 + i] & 0xffL) << 16)
         + ((buf[3 + i] & 0xffL) << 24);
   }


   // Obtains an input stream of a specified URL.
   private InputStream openStream(URL url, boolean bCache, long offset)
      throws IOException {
      URLConnection con;
      FileNotFoundException fnfe = new FileNotFoundException(url.toString()); // if stopped before a try

      con = url.openConnection();
      con.setUseCaches(bCache);
      if (0 < offset) {
         con.setRequestProperty(I.I_2.I(866),
            I.I_2.I(872)
            + offset
            + I.I_2.I(879));
      }

      // Tries several times to open the stream
      // when the response says that the file is not found.
      final int LIM_TRIES = 3;
      final long INTERVAL = 500L;
      for (int c = 0; !stopped && c < LIM_TRIES; ++c) {
         if (0 < c) {
            try {
               Thread.sleep(INTERVAL);
            } catch (InterruptedException ie) {
            }
         }
         try {
            long mil = System.currentTimeMillis();
            InputStream is = con.getInputStream();
            // Measure the time taken for access.
            player.connectTime = (int)(System.currentTimeMillis() - mil);

            // Check if it is the FastSeek ready version.
            if (0 < offset) {
               fastSeek = (-1 != con.getHeaderField(0).indexOf(I.I_2.I(881)));
            }
            return is;

         } catch (FileNotFoundException e) {
            fnfe = e;
         }
      }

      // Giving up...
      throw fnfe;
   }


   // Seeks the stream to the first anchor at or after player.seekTarget
   // and queues the block header found there.
   private final void skipPending(boolean bCache)
      throws IOException {

      byte[] packs;
      int window;
      long nowHdr;

      pendingChunk = true; // run() handles the queued block first
      nowHdr = (player.seekTarget < player.anchorBackStep
         ? 0 : player.seekTarget - player.anchorBackStep
         );
      // Step back one byte unless at the top.
      boolean bLegal = (nowHdr > 0);
      if (bLegal) {
         --nowHdr;
      }

      nowHdr += 37; // skip over package
      nowHdr += (ztmPlayer.soundMode != 0 ? player.soundHeader.length + 4 : 0);
      nowHdr += player.videoHeader.length + 4; // skip over header too

      boolean bReopen = false; // re-open the stream instead of skipping?
      boolean bProtocolMatch = player.readingUrl
         .getProtocol().equalsIgnoreCase(I.I_2.I(788));
      while (!stopped) {
         if (player.noBufferedImage
            || fastSeek
            || bProtocolMatch) {

            // Already past the anchor: skip over from a new stream.
            if (player.bytesRead > player.seekTarget) {
               player.dataStream.close();
               player.dataStream = new DataInputStream(
                  new UnscramblingInputStream(openStream(player.readingUrl, bCache, -1),
                     scrambleKey));

               // Save new position skipping over.
               player.bytesRead = skipBytes(nowHdr) - (nowHdr - player.seekTarget);

            // If the anchor is ahead, just skip.
            } else {
               player.bytesRead += skipBytes((int)(player.seekTarget - player.bytesRead));
            }
            break;
         }

         // Skip ahead unless downloading the gap takes longer than connecting.
         if (!bReopen && player.bytesRead <= player.seekTarget) {
            if (bitRate == -1
               || ((8L * (player.seekTarget - player.bytesRead)) * 1000)
                  / bitRate > player.connectTime) {
               bReopen = true;
               continue;
            }
            player.bytesRead += skipBytes((int)(player.seekTarget - player.bytesRead));
         } else {
            // Re-open the stream at the anchor.
            player.dataStream.close();
            player.dataStream = new DataInputStream(
               new UnscramblingInputStream(openStream(player.readingUrl, bCache, nowHdr),
                  scrambleKey));

            if (fastSeek) {
               continue;
            }
            player.bytesRead = player.seekTarget;
            if (bLegal) {
               player.dataStream.read(); // read 1 byte of just before
            }
         }
         break;
      }

      // Search the anchor header.
      int i = 0; // number of bytes read
      packs = new byte[12 + 3]; // header buffer
      long qwd = 0;

      while ((112128L != (qwd & 0xffffffffc0L)
            || i < packs.length) && !stopped) {

         if (-1 == (window = player.dataStream.read())) {
            // Cannot find the anchor; start over from the top.
            player.bytesRead += i;
            player.seekTarget = 0;

            skipPending(bCache);

            return;
         }

         // Shift the header to left by 1 byte.
         qwd = (qwd << 8) + window;
         packs[i % packs.length] = (byte)window;
         ++i;
      } // find the first anchor

      player.bytesRead += i;

      // Re-order the byte array.
      for (int l = 0; l < packs.length; ++l) {
         buffer[l] = packs[(i + l) % packs.length];
      }
      packs = buffer;

      // Save the extracted values.
      anchorTime = 1000 * readUnsignedInt(packs, 2);

      // Time estimated from the byte position minus the anchor time.
      timeAfterAnchor = (long)(
         ((double)player.seekTarget / player.dataLength) * player.duration
         ) - anchorTime;

      // Move a positive difference from the offset to the time.
      soundOffset = (short)readUnsignedShort(packs, 0)
         - (timeAfterAnchor > 0 ?
         (int)(timeAfterAnchor / 1000) : 0);
      anchorTime += (timeAfterAnchor > 0
         ? timeAfterAnchor
         : 0);

      // Queue the next block header; clear its type byte to read the length.
      pendingType = packs[9];
      packs[9] = 0;
      pendingLength = (int)readUnsignedInt(packs, 6) - 5;

      // Write the anchor header.
      if (!stopped) {
         videoOut.write(player.videoHeader);
         videoOut.write(packs, 10, 5);
      }
   } // skipPending()


   // Skips bytes of the stream; returns the number actually skipped.
   private final long skipBytes(long dim) {
      long i = 0L;
      try {
         for (i = 0L; i < dim && !stopped; ++i) {
            player.dataStream.readByte();
         }
      } catch (IOException ioe) {
      }
      return i;
   }

   // Sets the format flag; returns the record width per view.
   private int parseFormat(int flags)
      throws IOException {

      int w = 16;
      switch (flags) {
         case 0x05:
            player.fastSeekFormat = false;
            break;
         case 0x06:
            player.fastSeekFormat = true;
            w = 24;
            break;
         default:
            throw new IOException(I.I_2.I(826));
      }
      return w;
   }

} // MovieReader
