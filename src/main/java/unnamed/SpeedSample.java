package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

// Downloads a sample on its own thread and measures the bytes received per second.
final class SpeedSample implements Runnable {
   private final String url;
   private volatile boolean loading = true;
   private volatile long rate;

   SpeedSample(String url) {
      this.url = url;
      new Thread(this).start();
   }

   public final void run() {
      long count = 0, begin = System.currentTimeMillis();
      try (InputStream in = new URL(url).openStream()) {
         byte[] buf = new byte[MovieReader.DEFAULT_BUFFER_SIZE];
         for (int n; -1 != (n = in.read(buf)); count += n);
      } catch (IOException ioe) {
      }
      rate = 1000 * count / Math.max(1, System.currentTimeMillis() - begin);

      // Tell the waiting reader that the sample is in.
      synchronized (this) {
         loading = false;
         notifyAll();
      }
   }

   // True while the sample is being loaded.
   final boolean loading() {
      return loading;
   }

   // The bytes per second measured.
   final long rate() {
      return rate;
   }
} // SpeedSample
