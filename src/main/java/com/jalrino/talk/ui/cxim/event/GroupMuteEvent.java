package com.jalrino.talk.ui.cxim.event;

/**
 * EventBus event: the group's mute-all state changed.
 */
public class GroupMuteEvent {
    private boolean muted;

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }
}
