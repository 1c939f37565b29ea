/*
 * Mutable pinned flag, false on construction, read by isPinned and changed by setPinned.
 */
package com.jalrino.talk.ui.cxim.state;

public class PinState {
    private boolean pinned;

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }
}
