/*
 * Runs the search-page SQLite queries. Contacts are matched with a raw LIKE query, re-checked in
 * Java, and passed to SearchResultBuilder, which also fetches groups and messages. The star and
 * recent view gathers all conversations plus star friends and passes them to RecentSearchBuilder.
 * fillGroupRemoteExt then writes each group's remoteExt onto the group entries of results built
 * earlier.
 */
package com.jalrino.talk.ui.search;

import android.database.Cursor;

import androidx.sqlite.db.SimpleSQLiteQuery;

import com.selbelia.mpImSdk.DataBase.Entities.ConversationListBean;
import com.selbelia.mpImSdk.DataBase.Entities.FriendBean;
import com.selbelia.mpImSdk.DataBase.ImDataBase;
import com.jalrino.talk.ui.performance.QuerySqlBuilder;
import com.netease.nim.uikit.cache.FriendDataCache;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class DatabaseSearcher {
    /**
     * The three placeholders take the same escaped pattern, and ESCAPE '!' matches
     * SearchQueryHelper.escapeLike. The cursor code reads columns by position, so their order here
     * must stay as it is.
     */
    static final String CONTACT_SEARCH_SQL =
            "SELECT friend_uid,alias,display_name,avatar,remoteExt FROM FRIEND "
                    + "WHERE status=0 AND type=0 AND "
                    + "(alias LIKE ? ESCAPE '!' OR display_name LIKE ? ESCAPE '!' OR remoteExt LIKE ? ESCAPE '!')";

    static List<SearchResultGroupedEntity> searchContacts(ImDataBase db, String keyword, SearchScope scope) {
        List<FriendBean> contactRows = new ArrayList<>();
        // The keyword must be non-null, because escapeLike calls replace on it.
        String pattern = SearchQueryHelper.escapeLike(keyword);

        if (scope.contacts()) {
            try (Cursor cursor = db.query(new SimpleSQLiteQuery(
                    CONTACT_SEARCH_SQL,
                    new Object[]{pattern, pattern, pattern}))) {
                while (cursor.moveToNext()) {
                    // The SQL LIKE on remoteExt matches text anywhere in the JSON; the Java check
                    // keeps only rows whose alias, display name or cxh field contains the keyword.
                    if (!SearchQueryHelper.matchesKeyword(
                            cursor.getString(1), cursor.getString(2), cursor.getString(4), keyword)) {
                        continue;
                    }
                    // remoteExt is read only for the filter and is not copied into the row.
                    FriendBean row = new FriendBean();
                    row.setFriend_uid(cursor.getString(0));
                    row.setAlias(cursor.getString(1));

                    row.setDisplay_name(cursor.getString(2));
                    row.setAvatar(cursor.getString(3));
                    contactRows.add(row);
                }
            }
        }

        // Group and message results are fetched inside the builder through the DAO, even when no
        // contact row matched.
        return SearchResultBuilder.buildGroupedResults(
                db.imDAO(),
                keyword,
                scope,
                contactRows);
    }

    static List<SearchResultGroupedEntity> searchStarAndRecent(ImDataBase db, boolean isStar, SearchScope scope) {
        List<ConversationListBean> rawSessions = new ArrayList<>();

        // Pinned conversations are added first. RecentSearchBuilder re-sorts by time with a stable
        // sort, so a pinned conversation stays ahead only when its time ties with another.
        List<ConversationListBean> tops = db.imDAO().getisTopConv(1);
        List<ConversationListBean> normals = db.imDAO().getisTopConv(0);
        if (tops != null) rawSessions.addAll(tops);
        if (normals != null) rawSessions.addAll(normals);

        List<FriendBean> stars = new ArrayList<>();

        if (isStar&&scope.contacts()) {
            List<FriendBean> friends = db.imDAO().getAllContact();
            if (friends != null) {
                for (FriendBean f : friends) {
                    // Whether a friend is starred is decided by FriendDataCache from the friend's
                    // localExt.
                    if (f != null && FriendDataCache.getInstance().isStarFriend(f.getLocalExt())) {
                        stars.add(f);
                    }
                }
            }
        }

        return RecentSearchBuilder.buildRecentResults(
                rawSessions,
                stars,
                isStar,
                scope);
    }

    /**
     * Each group entry (type 1) in the given results gets the remoteExt stored for its id, which
     * the adapter's tribe check reads.
     */
    static void fillGroupRemoteExt(ImDataBase db, List<SearchResultGroupedEntity> groups) {
        Set<String> groupIds = new LinkedHashSet<>();
        for (SearchResultGroupedEntity group : groups) {
            for (SearchResultEntity entity : group.getChildren()) {
                if (entity.getType() == 1) {
                    groupIds.add(entity.getTarget());
                }
            }
        }

        // Each batch from QuerySqlBuilder.partition becomes one IN query with one placeholder per
        // id; three ids give "IN (?,?,?)". The table name is backquoted because GROUP is an SQL
        // keyword.
        for (List<String> group : QuerySqlBuilder.partition(groupIds)) {
            StringBuilder sql = new StringBuilder(
                    "SELECT group_id,remoteExt FROM `group` WHERE group_id IN (");
            for (int i = 0; i < group.size(); i++) {
                if (i > 0) {
                    sql.append(',');
                }
                sql.append('?');
            }
            sql.append(')');
            try (Cursor cursor = db.query(new SimpleSQLiteQuery(sql.toString(), group.toArray()))) {
                // Every returned row is compared with every group entry, so all entries sharing
                // that id are updated, including duplicates across result groups.
                while (cursor.moveToNext()) {
                    for (SearchResultGroupedEntity groupedResult : groups) {
                        for (SearchResultEntity entity : groupedResult.getChildren()) {
                            if (entity.getType() == 1
                                    && cursor.getString(0).equals(entity.getTarget())) {
                                entity.setRemoteExt(cursor.getString(1));
                            }
                        }
                    }
                }
            }
        }
    }
}
