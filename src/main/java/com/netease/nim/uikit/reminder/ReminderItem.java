package com.netease.nim.uikit.reminder;

/** The unread state of one red-dot entry (ids in ReminderId). */
public class ReminderItem {

    private final int id;
    private int unread;
    /** A dot without a number (e.g. "new content"), shown when unread is 0. */
    private boolean indicator;

    public ReminderItem(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public boolean isIndicator() {
        return indicator;
    }

    public void setIndicator(boolean indicator) {
        this.indicator = indicator;
    }
}
