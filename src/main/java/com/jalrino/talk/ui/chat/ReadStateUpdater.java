/*
 * Marks all unread messages read inside one store transaction, after checking the account is still
 * active before, at the start of, and midway through the work. Any failed check, invalid row or
 * failed save throws IllegalStateException inside the transaction, before any row is marked read.
 */
package com.jalrino.talk.ui.chat;

import java.util.ArrayList;
import java.util.List;

public final class ReadStateUpdater {
    private ReadStateUpdater() {
    }

    public static final class MessageRow {
        public final String messageId;
        public final long sequence;

        public MessageRow(String messageId, long sequence) {
            this.messageId = messageId;
            this.sequence = sequence;
        }
    }

    public interface ReadStateStore {
        List<MessageRow> listUnread();

        void runInTransaction(Runnable work);

        void markMessageRead(MessageRow message);
    }

    public interface ReadStateSaver {
        boolean saveReadState(List<MessageRow> messages);
    }

    public interface AccountGuard {
        boolean isAccountActive();
    }

    /**
     * Returns how many messages were marked, or 0 when none were unread.
     */
    public static int markRead(ReadStateStore store, ReadStateSaver saver,
                               AccountGuard guard) {
        if (!guard.isAccountActive()) {
            throw new IllegalStateException("Account changed");
        }
        // A one-element array lets the lambda hand its count back out of runInTransaction.
        int[] marked = new int[1];
        store.runInTransaction(() -> {
            if (!guard.isAccountActive()) {
                throw new IllegalStateException("Account changed");
            }
            // The list is copied once, so validation, saving and marking all see the same rows.
            List<MessageRow> unread = new ArrayList<>(store.listUnread());
            if (unread.isEmpty()) return;
            for (MessageRow item : unread) {
                if (item == null || item.messageId == null || item.messageId.isEmpty()
                        || item.sequence <= 0L) {
                    throw new IllegalStateException("Messages are not ready");
                }
            }
            // Saving happens before any local marking, so a failed save leaves every row unread.
            if (!guard.isAccountActive() || !saver.saveReadState(unread)) {
                throw new IllegalStateException("Read state was not saved");
            }
            for (MessageRow item : unread) {
                store.markMessageRead(item);
            }
            marked[0] = unread.size();
        });
        return marked[0];
    }

    /**
     * Binds convId, mid, mid and convId in that order. unreadCount is lowered to the number of
     * direction-0 messages after the mid, never raised, and isMentioned is cleared when lastMid is
     * at or below it.
     */
    public static final String MARK_READ_SQL = "UPDATE conv SET unreadCount=MIN(unreadCount,"
            + "(SELECT COUNT(*) FROM message WHERE convId=? AND direction=0 AND mid>?)), "
            + "isMentioned=CASE WHEN lastMid<=? THEN 0 ELSE isMentioned END WHERE convId=?";
}
