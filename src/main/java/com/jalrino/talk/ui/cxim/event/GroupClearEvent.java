package com.jalrino.talk.ui.cxim.event;

/**
 * EventBus event: the open group's history was cleared; the chat screen empties its list.
 */
public class GroupClearEvent {
    private boolean cleared;

    public boolean isCleared() {
        return cleared;
    }

    public void setCleared(boolean cleared) {
        this.cleared = cleared;
    }
}
