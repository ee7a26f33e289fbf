/*
 * Mouse listener whose every click toggles mute on the player reached through the given Controls.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class MuteListener extends MouseAdapter {
    private final Controls controls;

    MuteListener(Controls controls) {
        this.controls = controls;
    }

    public final void mouseClicked(MouseEvent me) {
        Controls.player(this.controls).toggle_mute();
    }
}
