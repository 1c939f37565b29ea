package com.jalrino.talk.ui.cxim.event;

/**
 * Posted by the group settings screen after it dissolved the group. It is a GroupDismissEvent,
 * so the open chat screen's dismiss handler receives it.
 */
public class GroupDissolvedEvent extends GroupDismissEvent {

    public boolean isSuccess() {
        return isDismissed();
    }

    public void setSuccess(boolean success) {
        setDismissed(success);
    }
}
