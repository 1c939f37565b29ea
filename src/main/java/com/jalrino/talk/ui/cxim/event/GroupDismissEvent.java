package com.jalrino.talk.ui.cxim.event;

/**
 * EventBus event: the group was dismissed; the chat screen hides its pinned bar and closes.
 */
public class GroupDismissEvent {
    private boolean dismissed;

    public boolean isDismissed() {
        return dismissed;
    }

    public void setDismissed(boolean dismissed) {
        this.dismissed = dismissed;
    }
}
