/*
 * Reads group-member and message rows in batches from the Room database, but only after checking
 * that the open database file belongs to the owner account. Both loaders follow the same steps:
 * validate the database, split the ids with QuerySqlBuilder.partition, run one parameterized query
 * per batch, and fold the rows into an insertion-ordered map keyed by column 0. The first row seen
 * for a key wins, so later duplicates are dropped, whether they come in the same batch or a later
 * one. A failed account check throws before any query runs.
 */
package com.jalrino.talk.ui.chat;

import android.database.Cursor;

import androidx.sqlite.db.SimpleSQLiteQuery;

import com.selbelia.mpImSdk.DataBase.Entities.GroupMemberDb;
import com.selbelia.mpImSdk.DataBase.Entities.MessageDB;
import com.selbelia.mpImSdk.DataBase.ImDataBase;
import com.jalrino.talk.ui.performance.QuerySqlBuilder;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Loads owner-room rows only from the currently opened account database. */
public final class AccountDbQueries {
    private AccountDbQueries() {
    }

    /**
     * The database name must equal the owner account plus "_db"; for example, owner "alice" needs
     * the database "alice_db". A null or empty owner, a null database, or a mismatched name throws
     * IllegalStateException, so rows from another account's file are never returned.
     */
    private static void checkAccountDb(ImDataBase roomDb, String ownerAccount) {
        if (ownerAccount == null || ownerAccount.isEmpty() || roomDb == null
                || !(ownerAccount + "_db").equals(roomDb.getOpenHelper().getDatabaseName())) {
            throw new IllegalStateException("Account database unavailable");
        }
    }

    public static Map<String, GroupMemberDb> loadGroupMembers(
            ImDataBase roomDb,
            String ownerAccount,
            Collection<String> groupIds) {
        checkAccountDb(roomDb, ownerAccount);
        Map<String, GroupMemberDb> result = new LinkedHashMap<>();
        // Each batch gets its own query and cursor, and try-with-resources closes that cursor
        // before the next batch starts.
        for (List<String> batch : QuerySqlBuilder.partition(groupIds)) {
            QuerySqlBuilder.SqlQuery query = QuerySqlBuilder.groupMemberQuery(ownerAccount, batch);
            try (Cursor cursor = roomDb.query(new SimpleSQLiteQuery(query.sql, query.args))) {
                while (cursor.moveToNext()) {
                    String groupId = cursor.getString(0);
                    // Only the first row for a group id is kept; any further rows the query
                    // returns for the same group are skipped.
                    if (result.containsKey(groupId)) {
                        continue;
                    }
                    // The column order (0 group id, 1 member id, 2 type, 3 status) is fixed by the
                    // select list in QuerySqlBuilder.groupMemberQuery, so changing one requires
                    // changing the other.
                    GroupMemberDb member = new GroupMemberDb();
                    member.setGid(groupId);
                    member.setMid(cursor.getString(1));
                    member.setType(cursor.getInt(2));
                    member.setStatus(cursor.getInt(3));
                    result.put(groupId, member);
                }
            }
        }
        return result;
    }

    public static Map<String, MessageDB> loadMessages(
            ImDataBase roomDb,
            String ownerAccount,
            Collection<String> messageIds) {
        checkAccountDb(roomDb, ownerAccount);
        Map<String, MessageDB> result = new LinkedHashMap<>();
        for (List<String> batch : QuerySqlBuilder.partition(messageIds)) {
            // Only the batch is passed to the query builder, so account scoping here rests
            // entirely on the database-name check above.
            QuerySqlBuilder.SqlQuery query = QuerySqlBuilder.messageQuery(batch);
            try (Cursor cursor = roomDb.query(new SimpleSQLiteQuery(query.sql, query.args))) {
                while (cursor.moveToNext()) {
                    String messageId = cursor.getString(0);
                    if (result.containsKey(messageId)) {
                        continue;
                    }
                    MessageDB message = new MessageDB();
                    // Column 0 is both the map key and the value stored as the conversation id.
                    // Columns 1 to 6 feed the setters below in order and must match the select
                    // list of messageQuery.
                    message.setConvId(messageId);
                    message.setMid(cursor.getLong(1));
                    message.setMsgId(cursor.getLong(2));
                    message.setType(cursor.getInt(3));
                    message.setContent_type(cursor.getInt(4));
                    message.setContent(cursor.getString(5));
                    message.setSendTime(cursor.getLong(6));
                    result.put(messageId, message);
                }
            }
        }
        return result;
    }
}
