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
   static int soundMode;
   // The VM lacks BufferedImage: frames go through MemoryImageSource.
   static boolean noBufferedImage;
   static boolean hasBufferedImage;
   static String legalPlayerName = ztmPlayer.class.getName();

   static {
      try {
         new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
      } catch (Throwable t) {
         noBufferedImage = true;
      }
      hasBufferedImage = !noBufferedImage;
      try {
         soundMode = null != sun.audio.AudioPlayer.player ? 1 : 0;
      } catch (Throwable t) {
      }
      try {
         AudioSystem.getSourceDataLine(JavaSoundWriter.format);
         soundMode = 2;
      } catch (Throwable t) {
      }
   }

   // The movie as read by MovieReader.
   URL movieUrl;
   volatile URL readingUrl;
   volatile boolean headersRead;
   boolean fastSeekFormat;
   long duration;             // us
   int videoWidth;
   int videoHeight;
   double fps;
   long videoByteRate;        // bytes per second
   long soundByteRate;        // bytes per second
   long dataLength;
   long anchorBackStep;
   DataInputStream dataStream; // unscrambled data
   byte[] videoHeader;        // video header block
   byte[] soundHeader;        // sound header block
   volatile long bytesRead;   // data bytes read
   long seekTarget;           // seek target byte
   int connectTime;           // ms

   // The parts that play it.
   volatile SoundDecoder soundDecoder;
   StreamBuffer videoBuffer;
   VideoContainer container;
   VideoCanvas videoCanvas;
   Controls controls;
   int imageType = BufferedImage.TYPE_INT_RGB;

   volatile boolean muted;
   volatile float volume = 1F;    // 0..1
   final Object soundSignal = new Object(); // signalled by the sound writers
   volatile int state;            // 2 ready, 3 playing, 4 paused
   volatile boolean fullScreen;
   boolean mouseOver;
   FullScreenFrame fullScreenFrame;
   String title;
   volatile boolean seekable;     // the position bar may seek
   volatile boolean failed;       // for good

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
   private StreamBuffer soundBuffer;
   FrameBuffer frames;
   SoundThread writer;
   private long wall;  // wall clock (us) at movie time 0
   private long held;  // movie time (us) when paused

   public void init() {
      try {
         movieUrl = new URL(getDocumentBase(), getParameter("movie"));
         if (null != getParameter("link")) {
            link = new URL(getDocumentBase(), getParameter("link"));
         }
      } catch (MalformedURLException mue) {
      }
      target = getParameter("target");
      title = getParameter("title");
      hoverStart = Boolean.parseBoolean(getParameter("hoverstart"));

      setLayout(null);
      videoCanvas = new VideoCanvas();
      controls = new Controls(this);
      container = new VideoContainer(videoCanvas, controls);
      add(container);
      container.setBounds(0, 0, getSize().width, getSize().height);
      videoCanvas.addMouseListener(new MovieMouseListener(this));
      videoCanvas.addMouseMotionListener(new CornerCursorListener(this));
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
         while (!stopping && 3 != loader.state && 5 != loader.state && -1 != loader.state) {
            Thread.sleep(10);
         }
         if (-1 == loader.state) {
            return;
         }
         container.setVideoSize(videoWidth, videoHeight);
         seekable = fastSeekFormat;
         while (!stopping && !failed) {
            if (!seek) {
               state(2);
               synchronized (wake) {
                  while (2 == state && !seek && !stopping) {
                     wake.wait();
                  }
               }
            }
            if (stopping || failed) {
               break;
            }
            if (null == loader) {
               seekTarget = seek ? (long) (seekTo * dataLength) : 0;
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
         while (3 == loader.state) {
            synchronized (loader) {
               loader.notify();
            }
            Thread.sleep(10);
         }
         while (5 != loader.state && -1 != loader.state && !halted()) {
            Thread.sleep(10);
         }
         if (5 != loader.state) {
            return;
         }
         long from = loader.anchorTime;
         // The sound's parts come first, so that MovieReader passes its corrections on to
         // soundDecoder.
         if (0 != soundMode) {
            soundBuffer = new StreamBuffer(loader.soundIn, (int) (4 * soundByteRate),
                  MovieReader.DEFAULT_BUFFER_SIZE, "sound");
            soundDecoder = new SoundDecoder(soundBuffer, 0.5, 1 == soundMode, loader.soundOffset);
            writer = 2 == soundMode ? new JavaSoundWriter() : new AudioWriter();
            writer.attach(this);
         }
         videoBuffer = new StreamBuffer(loader.videoIn, (int) (4 * videoByteRate),
               MovieReader.DEFAULT_BUFFER_SIZE, "video");
         frames = new FrameBuffer(this, fps, Math.max(0, loader.timeAfterAnchor));
         controls.position.setEnabled(true);

         // Buffer until both streams reach their rate, or the video's is nearly full.
         for (float f; !halted(); Thread.sleep(50)) {
            f = frames.getProgress();
            if ((f >= frames.rate || videoBuffer.ended || videoBuffer.failed)
                  && (null == soundDecoder || !soundDecoder.running
                  || soundDecoder.progress() >= soundDecoder.rate
                  || soundBuffer.ended || soundBuffer.failed || f >= 0.9F)) {
               break;
            }
            status(Math.round(100 * f) + "%");
         }
         status(null);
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
            if (noBufferedImage) {
               frames.sources[slot].newPixels();
            }
            videoCanvas.frame = frames.images[slot];
            videoCanvas.repaint();
            controls.position.setProgress((float) (from + now) / duration);
            if (buffering) {
               buffering = false;
               status(null);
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
         while (null != writer && !writer.finished && !halted()) {
            Thread.sleep(20);
         }
      } finally {
         halt();
      }
   }

   // Pauses or resumes as asked.
   private void pause(long now) throws InterruptedException {
      boolean playing = null != writer && !writer.finished;
      if (pause && 3 == state) {
         if (playing) {
            writer.stopPlayback();
         }
         held = now;
         state(4);
      } else if (!pause && 4 == state) {
         if (playing) {
            writer.waitForPlayback();
         }
         wall = System.nanoTime() / 1000 - held;
         state(3);
      }
   }

   // The movie's time from where this play began: the sound writer's clock, else the wall clock.
   private long time() {
      if (null != writer && !writer.finished) {
         long at = writer.position();
         wall = System.nanoTime() / 1000 - at;
         return at;
      }
      return 4 == state ? held : System.nanoTime() / 1000 - wall;
   }

   private boolean halted() {
      return stopping || seek || failed;
   }

   // Stops the sound writer, the decoders, the buffers and the reader.
   private void halt() {
      if (null != writer) {
         writer.stop();
      }
      if (null != frames) {
         frames.shutdown();
      }
      if (null != soundDecoder) {
         soundDecoder.shutdown();
      }
      if (null != loader) {
         loader.stop();
      }
      if (null != videoBuffer) {
         videoBuffer.stop();
      }
      if (null != soundBuffer) {
         soundBuffer.stop();
      }
      writer = null;
      frames = null;
      soundDecoder = null;
      loader = null;
      videoBuffer = null;
      soundBuffer = null;
   }

   private void state(int s) {
      state = s;
      controls.play.setEnabled(3 == s);
   }

   // Shows a status text; null clears it.
   final void status(String s) {
      showStatus(null == s ? "" : s);
   }

   // The sound writer ran out of decoded sound.
   final void soundRanOut() {
      buffering = true;
      status(Math.round(100 * soundDecoder.progress()) + "%");
   }

   // The play button: starts, pauses or resumes.
   final void playPressed() {
      if (2 == state) {
         start_playback();
      } else {
         pause = !pause;
      }
   }

   // A press on the position bar: plays on from that fraction of the movie.
   final void positionPressed(float fraction) {
      if (seekable && headersRead && !failed) {
         seekTo = Math.max(0F, Math.min(1F, fraction));
         seek = true;
         synchronized (wake) {
            wake.notifyAll();
         }
      }
   }

   public void start_playback() {
      synchronized (wake) {
         if (2 == state) {
            state = 3;
            wake.notifyAll();
         }
      }
   }

   public void show_fscreen() {
      if (null == fullScreenFrame && !fullScreen) {
         fullScreen = true;
         fullScreenFrame = new FullScreenFrame(this);
      }
   }

   public void hide_fscreen() {
      fullScreen = false;
      FullScreenFrame k = fullScreenFrame;
      if (null != k) {
         // FullScreenFrame.dispose holds the frame's lock, which the event thread needs to close it: it runs there.
         EventQueue.invokeLater(k::dispose);
      }
   }

   public void toggle_mute() {
      muted = !muted;
      SoundThread s = writer;
      if (null != s) {
         if (muted) {
            s.mute();
         } else {
            s.unmute();
         }
      }
      controls.mute.setEnabled(muted);
   }

   public void set_volume(float level) {
      volume = Math.max(0F, Math.min(1F, level));
      Controls.volume(controls).setProgress(volume);
   }

   static Object overLock(ztmPlayer p) {
      return p.over;
   }

   // A press while the movie waits to start starts it, and this click follows no link.
   static void press(ztmPlayer p, MouseEvent me) {
      if (2 == p.state && MouseEvent.MOUSE_PRESSED == me.getID()) {
         p.start_playback();
         p.clicked = true;
      }
   }

   static boolean hoverStart(ztmPlayer p) {
      return p.hoverStart;
   }

   static boolean clicked(ztmPlayer p) {
      return p.clicked;
   }

   static void setClicked(ztmPlayer p, boolean clicked) {
      p.clicked = clicked;
   }

   static URL link(ztmPlayer p) {
      return p.link;
   }

   static String target(ztmPlayer p) {
      return p.target;
   }

   static long lastClick(ztmPlayer p) {
      return p.lastClick;
   }

   static void setLastClick(ztmPlayer p, long time) {
      p.lastClick = time;
   }
}
