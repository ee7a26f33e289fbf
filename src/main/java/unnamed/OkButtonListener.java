package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

// The OK button of a message dialog: a click closes it.
class OkButtonListener extends MouseAdapter {
  private final MessageDialog dialog;

  OkButtonListener(MessageDialog dialog) {
    this.dialog = dialog;
  }

  public final void mouseClicked(MouseEvent me) {
    dialog.dispose();
  }
} // OkButtonListener
