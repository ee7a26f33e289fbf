package unnamed;

import java.applet.Applet;
import java.awt.EventQueue;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.sound.sampled.AudioSystem;

/**
 * The applet: reads the movie named by its parameters through MovieReader and plays it, the frames
 * in step with the sound writer's clock (the wall clock without sound).
 */
public class ztmPlayer extends Applet implements Runnable {
   // Sound: 0 none, 1 sun.audio through AudioWriter, 2 Java Sound through JavaSoundWriter.
   static int C;
   // The VM lacks BufferedImage: frames go through MemoryImageSource.
   static boolean Z;
   static boolean II;
   static String legalPlayerName = ztmPlayer.class.getName();

   static {
      try {
         new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
      } catch (Throwable t) {
         Z = true;
      }
      II = !Z;
      try {
         C = null != sun.audio.AudioPlayer.player ? 1 : 0;
      } catch (Throwable t) {
      }
      try {
         AudioSystem.getSourceDataLine(JavaSoundWriter.format);
         C = 2;
      } catch (Throwable t) {
      }
   }

   // The movie as read by MovieReader.
   URL D;              // movie
   volatile URL q;     // being read
   volatile boolean e; // headers read
   boolean w;          // FastSeek format
   long m;             // duration (us)
   int N;              // width
   int O;              // height
   double n;           // frames per second
   long o;             // video bytes per second
   long p;             // sound bytes per second
   long h;             // data length
   long v;             // anchor back-step
   DataInputStream l;  // unscrambled data
   byte[] r;           // video header block
   byte[] t;           // sound header block
   volatile long k;    // data bytes read
   long g;             // seek target byte
   int u;              // connect time (ms)

   // The parts that play it.
   volatile SoundDecoder U;
   StreamBuffer T_2;
   VideoContainer z;
   VideoCanvas Q;
   Controls i;
   int L = BufferedImage.TYPE_INT_RGB;

   volatile boolean E;       // muted
   volatile float ZI = 1F;   // volume 0..1
   final Object Y = new Object(); // signalled by the sound writers
   volatile int B;           // 2 ready, 3 playing, 4 paused
   volatile boolean b;       // full screen
   boolean c;                // mouse over the movie
   FullScreenFrame R;                      // full-screen frame
   String M_2;               // title
   volatile boolean K_2;     // the position bar may seek
   volatile boolean S;       // failed for good

   private final Object over = new Object();
   private final Object wake = new Object();
   private URL link;
   private String target;
   private boolean hoverStart;
   private boolean clicked;
   private long lastClick;

   private Thread thread;
   private volatile boolean stopping;
   private volatile boolean pause;
   private volatile boolean seek;
   private volatile float seekTo;
   private volatile boolean buffering;

   MovieReader loader;
   private StreamBuffer sound;
   FrameBuffer frames;
   SoundThread writer;
   private long wall;  // wall clock (us) at movie time 0
   private long held;  // movie time (us) when paused

   public void init() {
      try {
         D = new URL(getDocumentBase(), getParameter("movie"));
         if (null != getParameter("link")) {
            link = new URL(getDocumentBase(), getParameter("link"));
         }
      } catch (MalformedURLException mue) {
      }
      target = getParameter("target");
      M_2 = getParameter("title");
      hoverStart = Boolean.parseBoolean(getParameter("hoverstart"));

      setLayout(null);
      Q = new VideoCanvas();
      i = new Controls(this);
      z = new VideoContainer(Q, i);
      add(z);
      z.setBounds(0, 0, getSize().width, getSize().height);
      Q.addMouseListener(new MovieMouseListener(this));
      Q.addMouseMotionListener(new CornerCursorListener(this));
   }

   public void start() {
      stopping = false;
      loader = new MovieReader(this);
      thread = new Thread(this);
      thread.start();
   }

   public void stop() {
      stopping = true;
      synchronized (wake) {
         wake.notifyAll();
      }
      try {
         if (null != thread) {
            thread.join();
         }
      } catch (InterruptedException ie) {
      }
      thread = null;
   }

   public void destroy() {
      stop();
      hide_fscreen();
   }

   // Reads the header, then plays each time it is started or seeks.
   public final void run() {
      try {
         while (!stopping && 3 != loader.C && 5 != loader.C && -1 != loader.C) {
            Thread.sleep(10);
         }
         if (-1 == loader.C) {
            return;
         }
         z.setVideoSize(N, O);
         K_2 = w;
         while (!stopping && !S) {
            if (!seek) {
               state(2);
               synchronized (wake) {
                  while (2 == B && !seek && !stopping) {
                     wake.wait();
                  }
               }
            }
            if (stopping || S) {
               break;
            }
            if (null == loader) {
               g = seek ? (long) (seekTo * h) : 0;
               loader = new MovieReader(this);
            }
            seek = pause = false;
            state(3);
            play();
         }
      } catch (InterruptedException | IOException ie) {
      } finally {
         halt();
      }
   }

   // Plays what loader reads until the end, a seek, a stop or a failure.
   private void play() throws InterruptedException, IOException {
      try {
         while (3 == loader.C) {
            synchronized (loader) {
               loader.notify();
            }
            Thread.sleep(10);
         }
         while (5 != loader.C && -1 != loader.C && !halted()) {
            Thread.sleep(10);
         }
         if (5 != loader.C) {
            return;
         }
         long from = loader.J;
         // The sound's parts come first, so that MovieReader passes its corrections on to U.
         if (0 != C) {
            sound = new StreamBuffer(loader.F, (int) (4 * p), MovieReader.DEFAULT_BUFFER_SIZE, "sound");
            U = new SoundDecoder(sound, 0.5, 1 == C, loader.I_3);
            writer = 2 == C ? new JavaSoundWriter() : new AudioWriter();
            writer.attach(this);
         }
         T_2 = new StreamBuffer(loader.B, (int) (4 * o), MovieReader.DEFAULT_BUFFER_SIZE, "video");
         frames = new FrameBuffer(this, n, Math.max(0, loader.Z));
         i.position.setEnabled(true);

         // Buffer until both streams reach their rate, or the video's is nearly full.
         for (float f; !halted(); Thread.sleep(50)) {
            f = frames.getProgress();
            if ((f >= frames.rate || T_2.I || T_2.Z) && (null == U || !U.running || U.progress() >= U.rate
                  || sound.I || sound.Z || f >= 0.9F)) {
               break;
            }
            I(Math.round(100 * f) + "%");
         }
         I((String) null);
         if (halted()) {
            return;
         }
         if (null != writer) {
            writer.startPlayback();
         }
         wall = System.nanoTime() / 1000;

         // Show each frame at its time, then free the slot shown before.
         int slot = 0, shown = frames.blockCount - 1;
         while (!halted()) {
            synchronized (frames.blockData[slot]) {
               while (-1 == frames.blockSeq[slot] && frames.running && !halted()) {
                  frames.blockData[slot].wait(100);
               }
            }
            if (-1 == frames.blockSeq[slot]) {
               break;
            }
            long now;
            while ((now = time()) < frames.offsets[slot] || pause) {
               if (halted()) {
                  return;
               }
               pause(now);
               Thread.sleep(5);
            }
            if (Z) {
               frames.sources[slot].newPixels();
            }
            Q.I = frames.images[slot];
            Q.repaint();
            i.position.setProgress((float) (from + now) / m);
            if (buffering) {
               buffering = false;
               I((String) null);
            }
            synchronized (frames.blockData[shown]) {
               frames.blockSeq[shown] = -1;
               frames.blockData[shown].notify();
            }
            shown = slot;
            if (frames.blockCount == ++slot) {
               slot = 0;
            }
         }
         // Let the sound play out.
         while (null != writer && !writer.F && !halted()) {
            Thread.sleep(20);
         }
      } finally {
         halt();
      }
   }

   // Pauses or resumes as asked.
   private void pause(long now) throws InterruptedException {
      boolean playing = null != writer && !writer.F;
      if (pause && 3 == B) {
         if (playing) {
            writer.stopPlayback();
         }
         held = now;
         state(4);
      } else if (!pause && 4 == B) {
         if (playing) {
            writer.waitForPlayback();
         }
         wall = System.nanoTime() / 1000 - held;
         state(3);
      }
   }

   // The movie's time from where this play began: the sound writer's clock, else the wall clock.
   private long time() {
      if (null != writer && !writer.F) {
         long at = writer.B();
         wall = System.nanoTime() / 1000 - at;
         return at;
      }
      return 4 == B ? held : System.nanoTime() / 1000 - wall;
   }

   private boolean halted() {
      return stopping || seek || S;
   }

   // Stops the sound writer, the decoders, the buffers and the reader.
   private void halt() {
      if (null != writer) {
         writer.C();
      }
      if (null != frames) {
         frames.shutdown();
      }
      if (null != U) {
         U.shutdown();
      }
      if (null != loader) {
         loader.I();
      }
      if (null != T_2) {
         T_2.I();
      }
      if (null != sound) {
         sound.I();
      }
      writer = null;
      frames = null;
      U = null;
      loader = null;
      T_2 = null;
      sound = null;
   }

   private void state(int s) {
      B = s;
      i.play.setEnabled(3 == s);
   }

   // Shows a status text; null clears it.
   final void I(String s) {
      showStatus(null == s ? "" : s);
   }

   // The sound writer ran out of decoded sound.
   final void I() {
      buffering = true;
      I(Math.round(100 * U.progress()) + "%");
   }

   // The play button: starts, pauses or resumes.
   final void V() {
      if (2 == B) {
         start_playback();
      } else {
         pause = !pause;
      }
   }

   // A press on the position bar: plays on from that fraction of the movie.
   final void W(float fraction) {
      if (K_2 && e && !S) {
         seekTo = Math.max(0F, Math.min(1F, fraction));
         seek = true;
         synchronized (wake) {
            wake.notifyAll();
         }
      }
   }

   public void start_playback() {
      synchronized (wake) {
         if (2 == B) {
            B = 3;
            wake.notifyAll();
         }
      }
   }

   public void show_fscreen() {
      if (null == R && !b) {
         b = true;
         R = new FullScreenFrame(this);
      }
   }

   public void hide_fscreen() {
      b = false;
      FullScreenFrame k = R;
      if (null != k) {
         // FullScreenFrame.dispose holds the frame's lock, which the event thread needs to close it: it runs there.
         EventQueue.invokeLater(k::dispose);
      }
   }

   public void toggle_mute() {
      E = !E;
      SoundThread s = writer;
      if (null != s) {
         if (E) {
            s.mute();
         } else {
            s.unmute();
         }
      }
      i.mute.setEnabled(E);
   }

   public void set_volume(float volume) {
      ZI = Math.max(0F, Math.min(1F, volume));
      Controls.Z(i).setProgress(ZI);
   }

   static Object I(ztmPlayer p) {
      return p.over;
   }

   // A press while the movie waits to start starts it, and this click follows no link.
   static void I(ztmPlayer p, MouseEvent me) {
      if (2 == p.B && MouseEvent.MOUSE_PRESSED == me.getID()) {
         p.start_playback();
         p.clicked = true;
      }
   }

   static boolean Z(ztmPlayer p) {
      return p.hoverStart;
   }

   static boolean B(ztmPlayer p) {
      return p.clicked;
   }

   static void I(ztmPlayer p, boolean clicked) {
      p.clicked = clicked;
   }

   static URL C(ztmPlayer p) {
      return p.link;
   }

   static String F(ztmPlayer p) {
      return p.target;
   }

   static long D(ztmPlayer p) {
      return p.lastClick;
   }

   static void I(ztmPlayer p, long time) {
      p.lastClick = time;
   }
}
