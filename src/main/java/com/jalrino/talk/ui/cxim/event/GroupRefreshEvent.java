package com.jalrino.talk.ui.cxim.event;

/**
 * EventBus event asking the group settings screen to reload: type 0 everything, 1 the notice.
 */
public class GroupRefreshEvent {
    private int type;

    public int getType() {
        return type;
    }

    public void setRefreshType(int type) {
        this.type = type;
    }
}
