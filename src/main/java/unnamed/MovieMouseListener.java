/*
 * Passes the movie's mouse events to the player: presses and releases both go to press, leaving
 * resets the cursor and clears mouseOver, entering sets mouseOver outside full screen and may
 * start playback, and a click either opens full screen or shows the player's link.
 */
package unnamed;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

class MovieMouseListener implements MouseListener
{
  private final ztmPlayer player;

  MovieMouseListener(ztmPlayer player)
  {
    this.player = player;
  }

  public final void mousePressed(MouseEvent me) {
    // Press and release both take the same path.
    ztmPlayer.press(this.player, me);
  }

  public final void mouseReleased(MouseEvent me) {
    ztmPlayer.press(this.player, me);
  }

  public final void mouseExited(MouseEvent me) {
    this.player.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

    // mouseOver is changed only under the player's overLock, as in mouseEntered.
    synchronized (ztmPlayer.overLock(this.player)) {
      if (this.player.mouseOver)
        this.player.mouseOver = false;
    }
  }

  public final void mouseEntered(MouseEvent me)
  {
    synchronized (ztmPlayer.overLock(this.player)) {
      // fullScreenFrame is cleared when it is disposed.
      if (!this.player.fullScreen && (null == this.player.fullScreenFrame)) {
        this.player.mouseOver = true;
      }
    }

    if ((2 == this.player.state) && ztmPlayer.hoverStart(this.player))
      this.player.start_playback();
  }

  public final void mouseClicked(MouseEvent me)
  {
    // Clicks near (videoWidth, videoHeight) open full screen instead.
    if (this.player.fullScreen || (this.player.videoWidth - me.getX() > 30) || (this.player.videoHeight - me.getY() > 30))
    {
      // Within 400 ms of the last click, no document opens again.
      if ((null != ztmPlayer.link(this.player)) && !ztmPlayer.clicked(this.player) && (400L < System.currentTimeMillis() - ztmPlayer.lastClick(this.player)))
      {
        // Without a target, a fixed default target string is used.
        this.player.getAppletContext().showDocument(ztmPlayer.link(this.player), null == ztmPlayer.target(this.player) ? I.I_2.I(441) : ztmPlayer.target(this.player));
      }

      // Recorded after every click outside that corner, even one that opened nothing.
      ztmPlayer.setLastClick(this.player, System.currentTimeMillis());
      ztmPlayer.setClicked(this.player, false);
    } else {
      // Reached only when not full screen and the click is within 30 px of both videoWidth and
      // videoHeight.
      this.player.show_fscreen();
    }
  }
}
