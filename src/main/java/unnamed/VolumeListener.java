/*
 * Sets the volume from a press on the volume bar, moving the bar's thumb and the player's level
 * together.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class VolumeListener extends MouseAdapter {
  private final Controls controls;

  VolumeListener(Controls h) {
    controls = h;
  }

  public final void mousePressed(MouseEvent me) {
    // For example, origin 10, travel 80 and a press at x 50 give 40 / 80 = 0.5; presses past
    // either end give values outside 0..1.
    float volume = // volume ranging 0 to 1.0
        (float)(me.getX() - Controls.volume(controls).getOriginX())
        / Controls.volume(controls).getTravel();

    Controls.volume(controls).setProgress(volume);
    Controls.player(controls).set_volume(volume);
  }
} // VolumeListener
