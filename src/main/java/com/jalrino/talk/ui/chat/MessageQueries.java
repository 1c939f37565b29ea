/*
 * Pages chat history for one conversation out of the owner account's database. Four public loaders
 * pick a SQL string from MessageHistorySql by direction and vmVersion and build its positional
 * arguments. All of them funnel into runMessageQuery, which checks the database and page size,
 * runs the query and maps 18 columns into QueryMessageBean in cursor order. hasStuckSending is a
 * separate check over a page that has already been loaded.
 */
package com.jalrino.talk.ui.chat;

import android.database.Cursor;

import androidx.sqlite.db.SimpleSQLiteQuery;

import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;
import com.selbelia.mpImSdk.DataBase.ImDataBase;
import com.jalrino.talk.ui.performance.MessageHistorySql;

import java.util.ArrayList;
import java.util.List;

/** Account-bound, parameterized message queries with ownership precondition checks. */
public final class MessageQueries {
    private MessageQueries() {
    }

    /**
     * The arguments are the conversation id, then the limit twice; their count and order must
     * match the placeholders in latestPage.
     */
    public static List<QueryMessageBean> loadRecentMessages(
            ImDataBase roomDatabase,
            String ownerAccount,
            String conversationId,
            int vmVersion,
            int limit) {
        return runMessageQuery(
                roomDatabase, ownerAccount, conversationId, limit,
                MessageHistorySql.latestPage(vmVersion),
                new Object[]{conversationId, limit, limit});
    }

    /**
     * anchorSeq sits between the conversation id and the two limits, in the order backwardPage
     * expects.
     */
    public static List<QueryMessageBean> loadMessagesBefore(
            ImDataBase roomDatabase,
            String ownerAccount,
            String conversationId,
            int vmVersion,
            long anchorSeq,
            int limit) {
        return runMessageQuery(
                roomDatabase, ownerAccount, conversationId, limit,
                MessageHistorySql.backwardPage(vmVersion),
                new Object[]{conversationId, anchorSeq, limit, limit});
    }

    /**
     * Uses the same argument layout as loadMessagesBySeq but runs the SQL from forwardPageStrict
     * instead.
     */
    public static List<QueryMessageBean> loadMessagesAfter(
            ImDataBase roomDatabase,
            String ownerAccount,
            String conversationId,
            int vmVersion,
            long anchorSeq,
            int limit) {
        return runMessageQuery(
                roomDatabase, ownerAccount, conversationId, limit,
                MessageHistorySql.forwardPageStrict(vmVersion),
                new Object[]{conversationId, anchorSeq, limit, limit});
    }

    public static List<QueryMessageBean> loadMessagesBySeq(
            ImDataBase roomDatabase,
            String ownerAccount,
            String conversationId,
            int vmVersion,
            long startSeq,
            int pageSize) {
        return runMessageQuery(
                roomDatabase, ownerAccount, conversationId, pageSize,
                MessageHistorySql.forwardPage(vmVersion),
                new Object[]{conversationId, startSeq, pageSize, pageSize});
    }

    /**
     * Throws IllegalStateException unless the open database is named ownerAccount + "_db". Throws
     * IllegalArgumentException for an empty conversation or a limit outside 1 to 200; for example,
     * 0 and 201 are rejected and 200 is accepted. The limit checked here is the same value each
     * caller also placed into args.
     */
    private static List<QueryMessageBean> runMessageQuery(
            ImDataBase roomDatabase,
            String ownerAccount,
            String conversationId,
            int limit,
            String sql,
            Object[] args) {
        if (roomDatabase == null || ownerAccount == null || ownerAccount.isEmpty()
                || !(ownerAccount + "_db").equals(roomDatabase.getOpenHelper().getDatabaseName())) {
            throw new IllegalStateException("Account database unavailable");
        }
        if (conversationId == null || conversationId.isEmpty() || limit <= 0 || limit > 200) {
            throw new IllegalArgumentException("Invalid message page");
        }
        List<QueryMessageBean> result = new ArrayList<>();
        // Rows come back in cursor order, with no de-duplication or re-sorting. Column indexes 0
        // to 17 are tied to the select list of every MessageHistorySql query used above.
        try (Cursor cursor = roomDatabase.query(new SimpleSQLiteQuery(sql, args))) {
            while (cursor.moveToNext()) {
                QueryMessageBean message = new QueryMessageBean();
                message.setDisplay_name(cursor.getString(0));
                message.setAvatar(cursor.getString(1));
                message.setConvId(cursor.getString(2));
                message.setMid(cursor.getLong(3));
                message.setSeq(cursor.getLong(4));
                message.setMsgId(cursor.getLong(5));
                message.setDirection(cursor.getInt(6));
                message.setContent_type(cursor.getInt(7));
                message.setMentionedTarget(cursor.getString(8));
                message.setContent(cursor.getString(9));
                message.setSendTime(cursor.getLong(10));
                message.setStatus(cursor.getInt(11));
                message.setFrom(cursor.getString(12));
                message.setIsDownloaded(cursor.getInt(13));
                message.setLocalExt(cursor.getString(14));
                message.setRemoteExt(cursor.getString(15));
                message.setIsPlayed(cursor.getInt(16));
                message.setType(cursor.getInt(17));
                result.add(message);
            }
        }
        return result;
    }

    /**
     * Returns true if any message has status 2 and a send time more than 60000 ms before
     * nowMillis. For example, a message sent at 1000 is not stuck at 61000 (difference 60000) but
     * is stuck at 61001. A null list and null entries count as not stuck.
     */
    public static boolean hasStuckSending(List<QueryMessageBean> messages, long nowMillis) {
        if (messages == null) {
            return false;
        }
        for (QueryMessageBean message : messages) {
            if (message != null && message.getStatus() == 2
                    && nowMillis - message.getSendTime() > 60_000L) {
                return true;
            }
        }
        return false;
    }
}
