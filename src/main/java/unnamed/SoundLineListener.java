/*
 * Turns Java Sound line events into wake-ups: a START notifies all threads waiting on the player's
 * soundSignal, a STOP all threads waiting on the writer's stop lock, and other event types are
 * ignored.
 */
package unnamed;

import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;

class SoundLineListener implements LineListener
{
  private final JavaSoundWriter owner;

  SoundLineListener(JavaSoundWriter owner)
  {
    this.owner = owner;
  }

  public final void update(LineEvent event) {
    LineEvent.Type type = event.getType();
    if (LineEvent.Type.START.equals(type)) {
      // notifyAll needs the monitor, so each wake-up holds its own lock.
      synchronized (this.owner.owner.soundSignal) {
        this.owner.owner.soundSignal.notifyAll();
      }
    } else if (LineEvent.Type.STOP.equals(type)) {
      // Both stopLock calls must return the same object, or notifyAll runs without the monitor and
      // throws IllegalMonitorStateException.
      synchronized (JavaSoundWriter.stopLock(this.owner)) {
        JavaSoundWriter.stopLock(this.owner).notifyAll();
      }
    }
  }
}
