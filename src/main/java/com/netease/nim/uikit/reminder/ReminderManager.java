package com.netease.nim.uikit.reminder;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the unread counts of the red dots, keyed by ReminderId, and tells the registered
 * callbacks on the main thread whenever one changes.
 */
public class ReminderManager {

    public interface UnreadNumChangedCallback {
        void onUnreadNumChanged(ReminderItem item);
    }

    private static final ReminderManager INSTANCE = new ReminderManager();

    public static ReminderManager getInstance() {
        return INSTANCE;
    }

    private final SparseArray<ReminderItem> items = new SparseArray<>();
    private final List<UnreadNumChangedCallback> callbacks = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ReminderManager() {
    }

    public synchronized void registerUnreadNumChangedCallback(UnreadNumChangedCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public synchronized void unregisterUnreadNumChangedCallback(UnreadNumChangedCallback callback) {
        callbacks.remove(callback);
    }

    public int getFriendCircleUnreadNum() {
        return getUnread(ReminderId.FRIEND_CIRCLE);
    }

    public void updateFriendCircleUnreadNum(int unreadNum) {
        update(ReminderId.FRIEND_CIRCLE, unreadNum, false);
    }

    /** Shows or hides the "new moments" dot. */
    public void updateFriendCircleNewContent(boolean hasNew) {
        update(ReminderId.FRIEND_CIRCLE_NEW_CONTENT, 0, hasNew);
    }

    /** Shows or hides the "new tribes online" dot. */
    public void updateTribeNewOnline(boolean hasNew) {
        update(ReminderId.TRIBE_NEW_ONLINE, 0, hasNew);
    }

    public void clearContactUnreadNum() {
        update(ReminderId.CONTACT, 0, false);
    }

    /** The count of friend requests waiting (the IM server's friendRequest notice). */
    public void updateNewContactUnreadNum(int unreadNum) {
        update(ReminderId.NEW_CONTACT, unreadNum, false);
    }

    public void clearNewContactUnreadNum() {
        update(ReminderId.NEW_CONTACT, 0, false);
    }

    public int getTeamNewMsgNoticeUnreadNum() {
        return getUnread(ReminderId.TEAM_NEW_MSG_NOTICE);
    }

    public void clearTeamNewMsgNoticeUnreadNum() {
        update(ReminderId.TEAM_NEW_MSG_NOTICE, 0, false);
    }

    private synchronized int getUnread(int id) {
        ReminderItem item = items.get(id);
        return item == null ? 0 : item.getUnread();
    }

    private void update(int id, int unread, boolean indicator) {
        final ReminderItem item;
        final List<UnreadNumChangedCallback> targets;
        synchronized (this) {
            ReminderItem current = items.get(id);
            if (current == null) {
                current = new ReminderItem(id);
                items.put(id, current);
            }
            current.setUnread(unread);
            current.setIndicator(indicator);
            item = current;
            targets = new ArrayList<>(callbacks);
        }
        Runnable notify = () -> {
            for (UnreadNumChangedCallback callback : targets) {
                callback.onUnreadNumChanged(item);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notify.run();
        } else {
            mainHandler.post(notify);
        }
    }
}
