/*
 * Single boolean switch that starts off, read by isOn and set by setOn.
 */
package com.jalrino.talk.ui.cxim.state;

/**
 * Two-state holder for UI.
 */
public class ToggleState {
    private boolean on;

    public boolean isOn() {
        return on;
    }

    public void setOn(boolean on) {
        this.on = on;
    }
}
