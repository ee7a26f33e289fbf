package unnamed;

import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;

class L implements LineListener
{
  private final M owner;

  L(M paramM)
  {
    this.owner = paramM;
  }

  public final void update(LineEvent paramLineEvent) {
    LineEvent.Type localType = paramLineEvent.getType();
    if (LineEvent.Type.START.equals(localType)) {
      // notifyAll needs the monitor, so each wake-up holds its own lock.
      synchronized (this.owner.owner.Y) {
        this.owner.owner.Y.notifyAll();
      }
    } else if (LineEvent.Type.STOP.equals(localType)) {
      synchronized (M.I(this.owner)) {
        M.I(this.owner).notifyAll();
      }
    }
  }
}
