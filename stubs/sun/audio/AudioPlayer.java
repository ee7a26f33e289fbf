package sun.audio;

import java.io.InputStream;
import java.util.Hashtable;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;

/**
 * Stand-in for the JDK's old sun.audio.AudioPlayer, which JDK 9 dropped. Each started stream is read
 * on a thread of its own as 8 kHz mono u-law and played through javax.sound.sampled when a line
 * opens; with no line it is read at 8000 bytes a second, as a silent device would.
 */
public final class AudioPlayer {

   public static final AudioPlayer player = new AudioPlayer();

   private final Hashtable<InputStream, Thread> streams = new Hashtable<>();

   public synchronized void start(InputStream in) {
      if (null != in && !streams.containsKey(in)) {
         Thread t = new Thread(() -> play(in));
         streams.put(in, t);
         t.start();
      }
   }

   public synchronized void stop(InputStream in) {
      if (null != in) {
         streams.remove(in);
      }
   }

   private void play(InputStream in) {
      AudioFormat ulaw = new AudioFormat(AudioFormat.Encoding.ULAW, 8000F, 8, 1, 1, 8000F, false);
      SourceDataLine line = null;
      byte[] buf = new byte[400];
      try {
         AudioInputStream pcm = AudioSystem.getAudioInputStream(AudioFormat.Encoding.PCM_SIGNED,
               new AudioInputStream(in, ulaw, AudioSystem.NOT_SPECIFIED));
         try {
            line = AudioSystem.getSourceDataLine(pcm.getFormat());
            line.open(pcm.getFormat(), 1600);
            line.start();
         } catch (Exception e) {
            line = null;
         }
         long begin = System.currentTimeMillis(), read = 0;
         for (int n; streams.get(in) == Thread.currentThread(); ) {
            if (null != line) {
               if (0 > (n = pcm.read(buf, 0, buf.length))) {
                  break;
               }
               line.write(buf, 0, n);
            } else {
               if (0 > (n = in.read(buf, 0, 80))) {
                  break;
               }
               read += n;
               Thread.sleep(Math.max(0, read / 8 - (System.currentTimeMillis() - begin)));
            }
         }
         if (null != line) {
            line.drain();
         }
         // Once stopped, what its writer still had under way is read away, so the writer is let go.
         while (0 < in.available()) {
            in.read(buf, 0, Math.min(buf.length, in.available()));
            Thread.sleep(50);
         }
      } catch (Exception e) {
      }
      if (null != line) {
         line.close();
      }
      streams.remove(in, Thread.currentThread());
   }
}
