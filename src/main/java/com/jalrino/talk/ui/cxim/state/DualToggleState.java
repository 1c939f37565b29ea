/*
 * Holds two independent booleans, muted and hidden, both false until set; each setter changes only
 * its own flag.
 */
package com.jalrino.talk.ui.cxim.state;

/**
 * Two-state holder for UI.
 */
public class DualToggleState {
    private boolean muted;
    private boolean hidden;

    public boolean isMuted() {
        return muted;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
