/*
 * Read-state store for conversations, kept in one SharedPreferences file per app. Every key is
 * "<kind>:<account>|<convId>" so that the conversation list can tell from a key alone whether it
 * belongs to the signed-in account:
 *   read:    highest mid the account has seen in the conversation (set by the chat screen);
 *   pending: read marks waiting to be reported (set by "mark all read" and by the chat screen);
 *   ack:     the last mid whose read mark was reported.
 * No server call reports reads, so resumePendingReads settles pending marks locally.
 * commitLocalReads writes the seen marks into the conversation table with the same update that
 * ReadStateUpdater uses; applyUnreadState applies them to rows that were read from the table
 * before the commit.
 */
package com.jalrino.talk.ui.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.selbelia.mpImSdk.DataBase.Entities.ConversationListBean;
import com.selbelia.mpImSdk.DataBase.ImDataBase;
import com.jalrino.talk.ui.account.AppPrefs;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ConversationCache {
    private static final String PREFS_NAME = "conversation_read_state";
    private static final String READ = "read:";
    private static final String PENDING = "pending:";
    private static final String ACK = "ack:";

    private ConversationCache() {
    }

    public static SharedPreferences getPrefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static String key(String kind, String account, String convId) {
        return kind + account + "|" + convId;
    }

    /**
     * Raises the seen mark of the conversation to mid and queues it for reporting; a mid at or
     * below the stored mark changes nothing, so repeated calls do not rewrite the file.
     */
    public static void markConversationRead(Context context, String account, String convId, long mid) {
        if (context == null || TextUtils.isEmpty(account) || TextUtils.isEmpty(convId) || mid <= 0) return;
        SharedPreferences prefs = getPrefs(context);
        String readKey = key(READ, account, convId);
        if (prefs.getLong(readKey, 0L) >= mid) return;
        SharedPreferences.Editor editor = prefs.edit().putLong(readKey, mid);
        if (prefs.getLong(key(ACK, account, convId), 0L) < mid) {
            editor.putLong(key(PENDING, account, convId), mid);
        }
        editor.apply();
    }

    /**
     * Saver for ReadStateUpdater.markRead: each row carries the conversation id as messageId and
     * its last mid as sequence. Refuses (false) when the account or IM token is no longer the
     * one the rows were collected for.
     */
    public static boolean recordPendingReads(Context context, String account, String token,
                                             List<ReadStateUpdater.MessageRow> rows) {
        if (context == null || TextUtils.isEmpty(account) || rows == null
                || !TextUtils.equals(account, AppPrefs.getAccount())
                || !TextUtils.equals(token, AppPrefs.getImTokenRaw())) {
            return false;
        }
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        for (ReadStateUpdater.MessageRow row : rows) {
            if (row == null || TextUtils.isEmpty(row.messageId)) continue;
            String pendingKey = key(PENDING, account, row.messageId);
            if (prefs.getLong(pendingKey, 0L) < row.sequence
                    && prefs.getLong(key(ACK, account, row.messageId), 0L) < row.sequence) {
                editor.putLong(pendingKey, row.sequence);
            }
        }
        return editor.commit();
    }

    /**
     * Drops the seen marks that the rows have already written into the table (mark at or below
     * the row's mid); later marks stay for the next commit.
     */
    public static void clearLocalPending(Context context, String account, List<ReadStateUpdater.MessageRow> rows) {
        if (context == null || TextUtils.isEmpty(account) || rows == null) return;
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        for (ReadStateUpdater.MessageRow row : rows) {
            if (row == null || TextUtils.isEmpty(row.messageId)) continue;
            String readKey = key(READ, account, row.messageId);
            if (prefs.contains(readKey) && prefs.getLong(readKey, 0L) <= row.sequence) {
                editor.remove(readKey);
            }
        }
        editor.apply();
    }

    /**
     * Settles the current account's pending read marks: each becomes the acknowledged mark of its
     * conversation and leaves the pending set. Marks of other accounts are kept for their owner.
     */
    public static void resumePendingReads(Context context) {
        String account = AppPrefs.getAccount();
        if (context == null || TextUtils.isEmpty(account)) return;
        SharedPreferences prefs = getPrefs(context);
        String prefix = PENDING + account + "|";
        SharedPreferences.Editor editor = prefs.edit();
        boolean changed = false;
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (!entry.getKey().startsWith(prefix) || !(entry.getValue() instanceof Long)) continue;
            String convId = entry.getKey().substring(prefix.length());
            long mid = (Long) entry.getValue();
            String ackKey = key(ACK, account, convId);
            if (prefs.getLong(ackKey, 0L) < mid) editor.putLong(ackKey, mid);
            editor.remove(entry.getKey());
            changed = true;
        }
        if (changed) editor.apply();
    }

    /**
     * Writes the account's seen marks into the conversation table (unread count lowered to the
     * incoming messages after the mark, mention cleared once the last message is read).
     */
    public static void commitLocalReads(Context context, String account, ImDataBase database) {
        if (context == null || TextUtils.isEmpty(account) || database == null) return;
        Map<String, Long> marks = readMarks(context, account);
        if (marks.isEmpty()) return;
        database.runInTransaction(() -> {
            for (Map.Entry<String, Long> mark : marks.entrySet()) {
                database.getOpenHelper().getWritableDatabase().execSQL(ReadStateUpdater.MARK_READ_SQL,
                        new Object[]{mark.getKey(), mark.getValue(), mark.getValue(), mark.getKey()});
            }
        });
    }

    /**
     * Shows rows read up to their last message as read: unread count and mention cleared.
     */
    public static void applyUnreadState(Context context, String account, List<ConversationListBean> rows) {
        if (context == null || TextUtils.isEmpty(account) || rows == null) return;
        Map<String, Long> marks = readMarks(context, account);
        if (marks.isEmpty()) return;
        for (ConversationListBean bean : rows) {
            if (bean == null || bean.getConvId() == null) continue;
            Long mark = marks.get(bean.getConvId());
            if (mark != null && mark >= bean.getLastMid()) {
                bean.setUnreadCount(0);
                bean.setIsMentioned(0);
            }
        }
    }

    private static Map<String, Long> readMarks(Context context, String account) {
        Map<String, Long> marks = new HashMap<>();
        String prefix = READ + account + "|";
        for (Map.Entry<String, ?> entry : getPrefs(context).getAll().entrySet()) {
            if (entry.getKey().startsWith(prefix) && entry.getValue() instanceof Long) {
                marks.put(entry.getKey().substring(prefix.length()), (Long) entry.getValue());
            }
        }
        return marks;
    }
}
