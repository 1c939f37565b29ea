/*
 * Loads the members of one group, with their aliases, from the owner account's database in batches
 * of member ids. After the database-name and group checks, each batch runs as one parameterized
 * query from GroupMemberSql. The rows fold into an insertion-ordered map keyed by member id, where
 * the first row wins.
 */
package com.jalrino.talk.ui.chat;

import android.database.Cursor;

import androidx.sqlite.db.SimpleSQLiteQuery;

import com.selbelia.mpImSdk.DataBase.Entities.GroupMemberDb;
import com.selbelia.mpImSdk.DataBase.ImDataBase;
import com.jalrino.talk.ui.performance.GroupMemberSql;
import com.jalrino.talk.ui.performance.QuerySqlBuilder;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Validates the owner database and group scope before loading session display names. */
public final class GroupMemberAliasQueries {
    private GroupMemberAliasQueries() {
    }

    public static Map<String, GroupMemberDb> loadGroupMembersWithAlias(
            ImDataBase roomDb,
            String ownerAccount,
            String groupId,
            Collection<String> memberIds) {
        // Owner "alice" requires the database "alice_db"; any mismatch, null or empty value throws
        // IllegalStateException before a query runs.
        if (ownerAccount == null || ownerAccount.isEmpty() || roomDb == null
                || !(ownerAccount + "_db").equals(roomDb.getOpenHelper().getDatabaseName())) {
            throw new IllegalStateException("Account database unavailable");
        }
        // A null or empty group id throws IllegalArgumentException, because every query is scoped
        // to a single group.
        if (groupId == null || groupId.isEmpty()) {
            throw new IllegalArgumentException("Group required");
        }
        Map<String, GroupMemberDb> result = new LinkedHashMap<>();
        for (List<String> batch : QuerySqlBuilder.partition(memberIds)) {
            GroupMemberSql.GroupMemberQuery query = GroupMemberSql.memberQuery(groupId, batch);
            try (Cursor cursor = roomDb.query(new SimpleSQLiteQuery(query.sql, query.args))) {
                while (cursor.moveToNext()) {
                    // The key comes from column 1 (member id), not column 0 (group id). Columns 0
                    // to 4 must match the select order of GroupMemberSql.memberQuery.
                    String memberId = cursor.getString(1);
                    if (result.containsKey(memberId)) {
                        continue;
                    }
                    GroupMemberDb member = new GroupMemberDb();
                    member.setGid(cursor.getString(0));
                    member.setMid(memberId);
                    member.setAlias(cursor.getString(2));
                    member.setType(cursor.getInt(3));
                    member.setStatus(cursor.getInt(4));
                    result.put(memberId, member);
                }
            }
        }
        return result;
    }
}
