/*
 * Holds a single silent flag that starts as false; setSilent overwrites it, and isSilent reads it
 * back.
 */
package com.jalrino.talk.ui.cxim.state;

/**
 * Two-state holder for UI.
 */
public class SilentFlagHolder {
    private boolean silent;

    public boolean isSilent() {
        return silent;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }
}
