/*
 * Builds parameterized SQL plus bind arguments for loading the latest message of each conversation
 * and an account's group-member rows. partition deduplicates ids and chunks them into lists of at
 * most MAX_BATCH_SIZE, while placeholders rejects any batch that is empty or larger. Each
 * partition result is therefore a valid input for messageQuery or groupMemberQuery.
 */
package com.jalrino.talk.ui.performance;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * 为批量加载构造 SQL 与绑定参数；批量读取按每批至多 500 个分块。
 */
public final class QuerySqlBuilder {

    private static final int MAX_BATCH_SIZE = 500;

    private QuerySqlBuilder() {
    }

    /**
     * Null input yields an empty list, null or empty ids are skipped and duplicates keep their
     * first position; 1201 distinct ids become batches of 500, 500 and 201, and no batch is ever
     * empty.
     */
    public static List<List<String>> partition(Collection<String> values) {
        LinkedHashSet<String> distinct = new LinkedHashSet<>();
        if (values != null) {
            for (String value : values) {
                if (value != null && !value.isEmpty()) {
                    distinct.add(value);
                }
            }
        }

        List<List<String>> batches = new ArrayList<>();
        List<String> current = null;
        for (String value : distinct) {
            if (current == null || current.size() == MAX_BATCH_SIZE) {
                current = new ArrayList<>();
                batches.add(current);
            }
            current.add(value);
        }
        return batches;
    }

    /**
     * One '?' per element, comma-separated, so three ids give ?,?,?; null, empty or oversized
     * batches throw.
     */
    private static String placeholders(List<String> batch) {
        if (batch == null || batch.isEmpty() || batch.size() > MAX_BATCH_SIZE) {
            throw new IllegalArgumentException("Invalid batch size");
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < batch.size(); i++) {
            if (i > 0) {
                builder.append(',');
            }
            builder.append('?');
        }
        return builder.toString();
    }

    public static SqlQuery messageQuery(List<String> conversationIds) {
        // Called first on both paths, so a null, empty or oversized list is rejected before any
        // SQL is built.
        String placeholders = placeholders(conversationIds);
        // Up to three conversations use one LIMIT 1 subquery each, joined by UNION ALL and bound
        // in list order; each picks the row with the highest mid and, among equal mids, the lowest
        // seq.
        if (conversationIds.size() <= 3) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < conversationIds.size(); i++) {
                if (i > 0) {
                    builder.append(" UNION ALL ");
                }
                builder.append("SELECT * FROM (")
                        .append("SELECT convId,mid,msgId,type,content_type,content,sendTime ")
                        .append("FROM message WHERE convId=? ORDER BY mid DESC,seq ASC LIMIT 1")
                        .append(')');
            }
            return new SqlQuery(builder.toString(), conversationIds.toArray());
        }

        // Larger batches find each conversation's highest mid, take the smallest seq among its
        // rows at that mid, then fetch those rows by seq in ascending seq order. On either path, a
        // conversation without messages returns no row.
        String sql = "SELECT m.convId,m.mid,m.msgId,m.type,m.content_type,m.content,"
                + "m.sendTime FROM message m JOIN ("
                + "SELECT candidate.convId,MIN(candidate.seq) AS seq FROM message candidate "
                + "JOIN (SELECT convId,MAX(mid) AS lastMid FROM message WHERE convId IN ("
                + placeholders + ") GROUP BY convId) latest "
                + "ON candidate.convId=latest.convId AND candidate.mid=latest.lastMid "
                + "GROUP BY candidate.convId) winner ON m.seq=winner.seq ORDER BY m.seq ASC";
        return new SqlQuery(sql, conversationIds.toArray());
    }

    public static SqlQuery groupMemberQuery(String accountId,
                                            List<String> conversationIds) {
        if (accountId == null || accountId.isEmpty()) {
            throw new IllegalArgumentException("Account required");
        }
        // placeholders runs while this string is built, so an invalid id list throws before args
        // is allocated.
        String sql = "SELECT gid,mid,type,status FROM group_member WHERE mid=? "
                + "AND status!=2 AND gid IN (" + placeholders(conversationIds)
                + ") ORDER BY rowid ASC";
        // Bind order follows the SQL: the account for mid=? first, then each conversation id for
        // the IN list.
        Object[] args = new Object[conversationIds.size() + 1];
        args[0] = accountId;
        for (int i = 0; i < conversationIds.size(); i++) {
            args[i + 1] = conversationIds.get(i);
        }
        return new SqlQuery(sql, args);
    }

    public static final class SqlQuery {
        public final String sql;
        public final Object[] args;

        private SqlQuery(String sql, Object[] args) {
            this.sql = sql;
            this.args = args;
        }
    }
}
