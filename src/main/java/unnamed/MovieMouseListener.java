package unnamed;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

class MovieMouseListener implements MouseListener
{
  private final ztmPlayer player;

  MovieMouseListener(ztmPlayer paramztmPlayer)
  {
    this.player = paramztmPlayer;
  }

  public final void mousePressed(MouseEvent paramMouseEvent) {
    // Press and release both take the same path.
    ztmPlayer.I(this.player, paramMouseEvent);
  }

  public final void mouseReleased(MouseEvent paramMouseEvent) {
    ztmPlayer.I(this.player, paramMouseEvent);
  }

  public final void mouseExited(MouseEvent paramMouseEvent) {
    // Cursor type 0 is the default cursor.
    this.player.setCursor(Cursor.getPredefinedCursor(0));

    synchronized (ztmPlayer.I(this.player)) {
      if (this.player.c == true)
        this.player.c = false;
    }
  }

  public final void mouseEntered(MouseEvent paramMouseEvent)
  {
    synchronized (ztmPlayer.I(this.player)) {
      // R is cleared when the FullScreenFrame is disposed.
      if ((this.player.b == false) && (null == this.player.R)) {
        this.player.c = true;
      }
    }

    if ((2 == this.player.B) && (ztmPlayer.Z(this.player) == true))
      this.player.start_playback();
  }

  public final void mouseClicked(MouseEvent paramMouseEvent)
  {
    // Clicks near (N, O) open full screen instead.
    if ((this.player.b == true) || (this.player.N - paramMouseEvent.getX() > 30) || (this.player.O - paramMouseEvent.getY() > 30))
    {
      // Within 400 ms of the last click, no document opens again.
      if ((null != ztmPlayer.C(this.player)) && (ztmPlayer.B(this.player) == false) && (400L < System.currentTimeMillis() - ztmPlayer.D(this.player)))
      {
        this.player.getAppletContext().showDocument(ztmPlayer.C(this.player), null == ztmPlayer.F(this.player) ? I.I_2.I(441) : ztmPlayer.F(this.player));
      }

      ztmPlayer.I(this.player, System.currentTimeMillis());
      ztmPlayer.I(this.player, false);
    } else {
      this.player.show_fscreen();
    }
  }
}
