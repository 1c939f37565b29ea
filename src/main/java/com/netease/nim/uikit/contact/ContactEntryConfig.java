/*
 * Supplies the entry types 1 and 2 that the contacts list turns into rows, and sums two unread
 * counts.
 */
package com.netease.nim.uikit.contact;

public final class ContactEntryConfig {
    private ContactEntryConfig() {
    }

    public static int[] visibleTypes() {
        return new int[]{
                1,
                2};
    }

    public static int unreadCount(int friendUnreadCount, int groupUnreadCount) {
        return friendUnreadCount + groupUnreadCount;
    }
}
