package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class VolumeListener extends MouseAdapter {
  private final Controls panel;

  VolumeListener(Controls h) {
    panel = h;
  }

  public final void mousePressed(MouseEvent me) {
    float volume = // volume ranging 0 to 1.0
        (float)(me.getX() - Controls.Z(panel).getOriginX())
        / Controls.Z(panel).getTravel();

    Controls.Z(panel).setProgress(volume);
    Controls.I(panel).set_volume(volume);
  }
} // VolumeListener
