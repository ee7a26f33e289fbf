package unnamed;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;

final class MessageDialog extends Dialog {

  // Saves a dummy for player.
  private static Frame owner;
  private Button okButton;

  private MessageDialog(Frame owner, String text) {
    super(owner, ztmPlayer.legalPlayerName, true);

    GridBagLayout gbag = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();
    setLayout(gbag);

    okButton = new Button(I.I_2.I(591));

    // Write out the label lines.
    int j, k;
    String linStr;
    for (j = k = 0; j >= 0; ) {
      // Get the tail of a line.
      j = text.indexOf(I.I_2.I(594), k);
      linStr = (j >= 0
          ? text.substring(k, j++)
          : text.substring(k)
          );

      Label lbl = new Label(I.I_2.I(596) + linStr);
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbc.ipady = gbc.fill = gbc.gridheight = 0;
      gbc.weighty = gbc.weightx = 0D;
      gbc.anchor = GridBagConstraints.WEST;
      gbc.gridx = 20;
      gbc.ipadx = 5;
      gbc.gridheight = (j < 0
          ? GridBagConstraints.RELATIVE
          : 11);

      gbag.setConstraints(lbl, gbc);
      add(lbl);
      k = j;
    }

    // Setup the OK button.
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.gridx = 20;
    gbc.ipadx = gbc.ipady = gbc.gridheight = 0;
    gbc.weightx = gbc.weighty = 0D;
    gbc.gridwidth = 1;
    gbc.insets = new Insets(5, 0, 10, 0);

    gbag.setConstraints(okButton, gbc);
    okButton.addMouseListener(new OkButtonListener(this));
    add(okButton);

    pack(); // set minimum size
  }


  // Shows up a message dialog.
  static final void showMessage(String text) {

    // Create the owner frame on the 1st use.
    if (null == owner) {
      owner = new Frame(I.I_2.I(589));
    }

    MessageDialog dialog = new MessageDialog(owner, text);

    // Adopt the layout manager's value as default.
    Dimension dim = dialog.getSize();
    owner.setSize(dim.width, dim.height);
    dim = dialog.getSize();

    // Position for center alignment.
    Dimension scdim = dialog.getToolkit()
      .getScreenSize();
    dialog.setLocation(
        (scdim.width - dim.width) >> 1,
        (scdim.height - dim.height) >> 1
        );

    dialog.pack(); // set minimum size
    dialog.toFront();

    // Set visible and show it.
    dialog.setVisible(true);
  }


  // Returns the owner frame.
  static final Frame owner() {
    return owner;
  }

} // MessageDialog
