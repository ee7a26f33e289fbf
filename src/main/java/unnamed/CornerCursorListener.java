package unnamed;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class CornerCursorListener extends MouseMotionAdapter {
  private volatile boolean hovering; // hand cursor shown
  private final ztmPlayer player;

  CornerCursorListener(ztmPlayer player) {
    this.player = player;
  }

  public final void mouseMoved(MouseEvent me) {

    // Hand cursor within 30 px of the bottom-right corner.
    if (!player.fullScreen && !hovering
        && player.videoWidth - me.getX() <= 30
        && player.videoHeight - me.getY() <= 30
        ) {
      player.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
      hovering = true;

    // Restore the default cursor on leaving the corner.
    } else if (hovering
        && (me.getX() < player.videoWidth - 30
          || me.getY() < player.videoHeight - 30)
        ) {
      player.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      hovering = false;
    }
  }
} // CornerCursorListener
