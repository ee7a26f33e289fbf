package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class J extends MouseAdapter {
    private final H toggle_mute;

    J(H toggle_mute) {
        this.toggle_mute = toggle_mute;
    }

    public final void mouseClicked(MouseEvent paramMouseEvent) {
        // Every click, whatever the button or position, toggles mute once.
        H.I(this.toggle_mute).toggle_mute();
    }
}
