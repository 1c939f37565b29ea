/*
 * Plain mutable holder for an enabled flag, an unread count and a last position; these start at
 * false and zero, and the setters store any value without range checks.
 */
package com.jalrino.talk.ui.cxim.state;

public class ConversationState {
    private boolean enabled;
    private int unreadCount;

    private int lastPosition;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getLastPosition() {
        return lastPosition;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public void setLastPosition(int lastPosition) {
        this.lastPosition = lastPosition;
    }
}
