package com.jalrino.talk.ui.cxim.event;

/**
 * Posted by the group settings screen after the user quit the group. It is a GroupExitEvent, so
 * the open chat screen's exit handler receives it.
 */
public class GroupQuitEvent extends GroupExitEvent {

    public boolean isSuccess() {
        return isExited();
    }

    public void setSuccess(boolean success) {
        setExited(success);
    }
}
