package unnamed;

import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;

class SoundLineListener implements LineListener
{
  private final JavaSoundWriter owner;

  SoundLineListener(JavaSoundWriter paramM)
  {
    this.owner = paramM;
  }

  public final void update(LineEvent paramLineEvent) {
    LineEvent.Type localType = paramLineEvent.getType();
    if (LineEvent.Type.START.equals(localType)) {
      // notifyAll needs the monitor, so each wake-up holds its own lock.
      synchronized (this.owner.owner.soundSignal) {
        this.owner.owner.soundSignal.notifyAll();
      }
    } else if (LineEvent.Type.STOP.equals(localType)) {
      synchronized (JavaSoundWriter.stopLock(this.owner)) {
        JavaSoundWriter.stopLock(this.owner).notifyAll();
      }
    }
  }
}
