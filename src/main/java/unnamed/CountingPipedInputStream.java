package unnamed;

import java.io.IOException;
import java.io.PipedInputStream;

// A pipe of a given size whose field bytesRead counts the bytes read from it.
class CountingPipedInputStream extends PipedInputStream {
   volatile int bytesRead;   // counted on from the start value

   CountingPipedInputStream(int size, int start) {
      super(size);
      bytesRead = start;
   }

   public final synchronized int read(byte[] b, int off, int len) throws IOException {
      int n = super.read(b, off, len);
      if (0 < n) {
         bytesRead += n;
      }
      return n;
   }
} // CountingPipedInputStream
