package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

// The OK button of a message dialog: a click closes it.
class R extends MouseAdapter {
  private final T dialog;

  R(T dialog) {
    this.dialog = dialog;
  }

  public final void mouseClicked(MouseEvent me) {
    dialog.dispose();
  }
} // R
