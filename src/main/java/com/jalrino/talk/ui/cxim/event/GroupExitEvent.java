package com.jalrino.talk.ui.cxim.event;

/**
 * EventBus event: the user is no longer in the group; the chat screen replaces the composer with
 * a tip worded for a tribe group or a normal one.
 */
public class GroupExitEvent {
    private boolean exited;
    private boolean tribe;

    public boolean isExited() {
        return exited;
    }

    public void setExited(boolean exited) {
        this.exited = exited;
    }

    public boolean isTribe() {
        return tribe;
    }

    public void setTribe(boolean tribe) {
        this.tribe = tribe;
    }
}
