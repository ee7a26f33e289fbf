package unnamed;

import java.io.IOException;
import java.io.PipedInputStream;

// A pipe of a given size whose field I counts the bytes read from it.
class CountingPipedInputStream extends PipedInputStream {
   volatile int I;   // bytes read, counted on from the start value

   CountingPipedInputStream(int size, int start) {
      super(size);
      I = start;
   }

   public final synchronized int read(byte[] b, int off, int len) throws IOException {
      int n = super.read(b, off, len);
      if (0 < n) {
         I += n;
      }
      return n;
   }
} // CountingPipedInputStream
