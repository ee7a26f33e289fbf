package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class S extends MouseAdapter {
  private final H panel;

  S(H h) {
    panel = h;
  }

  public final void mousePressed(MouseEvent me) {
    float volume = // volume ranging 0 to 1.0
        (float)(me.getX() - H.Z(panel).getOriginX())
        / H.Z(panel).getTravel();

    H.Z(panel).setProgress(volume);
    H.I(panel).set_volume(volume);
  }
} // S
