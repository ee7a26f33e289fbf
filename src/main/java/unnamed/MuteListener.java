package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class MuteListener extends MouseAdapter {
    private final Controls toggle_mute;

    MuteListener(Controls toggle_mute) {
        this.toggle_mute = toggle_mute;
    }

    public final void mouseClicked(MouseEvent paramMouseEvent) {
        // Every click, whatever the button or position, toggles mute once.
        Controls.I(this.toggle_mute).toggle_mute();
    }
}
