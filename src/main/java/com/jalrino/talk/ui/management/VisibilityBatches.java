/*
 * Prepares visibility lookups. batchDistinct turns any id collection into ordered, de-duplicated
 * chunks. buildQuery turns one chunk into a SQL string with positional args that reads tombstones
 * and hidden ids for the chunk, plus the scope's clear sequence, in one result set.
 */
package com.jalrino.talk.ui.management;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

/** Stable, bounded batching for visibility queries. */
public final class VisibilityBatches {
    /**
     * Upper bound on ids per batch, shared by batching and by query validation. Each id appears
     * twice in args, so a full batch binds 806 values.
     */
    private static final int MAX_BATCH = 400;

    private VisibilityBatches() {}

    /**
     * Preserves input order while dropping null, empty and duplicate ids, then splits into batches of at
     * most MAX_BATCH ids.
     */
    public static List<List<String>> batchDistinct(Collection<String> ids) {
        LinkedHashSet<String> distinct = new LinkedHashSet<>();
        if (ids != null) {
            for (String id : ids) {
                if (id != null && !id.isEmpty()) {
                    distinct.add(id);
                }
            }
        }
        List<List<String>> batches = new ArrayList<>();
        List<String> current = null;
        for (String id : distinct) {
            // A new list starts on the first id and whenever the current one is full. 401 distinct
            // ids give batches of 400 and 1, and no usable ids give an empty list.
            if (current == null || current.size() == MAX_BATCH) {
                current = new ArrayList<>();
                batches.add(current);
            }
            current.add(id);
        }
        return batches;
    }

    /** Unions tombstones, hidden ids, and clear baseline into one query for a bounded batch. */
    public static VisibilityQuery buildQuery(String gid, String actor, List<String> batch) {
        // actor is only checked for null, so an empty actor passes.
        if (gid == null
                || gid.isEmpty()
                || actor == null
                || batch == null
                || batch.isEmpty()
                || batch.size() > MAX_BATCH) {
            throw new IllegalArgumentException("Invalid visibility batch");
        }
        // One placeholder string is reused for both IN lists, for example ?,?,? for three ids.
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < batch.size(); i++) {
            if (i > 0) {
                placeholders.append(',');
            }
            placeholders.append('?');
        }
        // kind tells rows apart. 0 marks tombstones with their state. 1 marks hidden ids with the
        // literal state hidden. 2 marks the clears row, whose seq lands in clearCursor and whose
        // id and state are empty.
        String sql =
                "SELECT messageId,state,0 AS kind,0 AS clearCursor FROM tombstones "
                        + "WHERE actor=? AND gid=? AND messageId IN ("
                        + placeholders
                        + ") UNION ALL SELECT messageId,'hidden',1,0 FROM hidden_ids "
                        + "WHERE actor=? AND gid=? AND messageId IN ("
                        + placeholders
                        + ") UNION ALL SELECT '','',2,seq FROM clears WHERE actor=? AND gid=?";
        // Filled in two passes, each with two scope values followed by the batch, then two
        // trailing scope values for the clears branch. The length is batch size times two plus
        // six.
        String[] args = new String[batch.size() * 2 + 6];
        int next = 0;
        for (int scope = 0; scope < 2; scope++) {
            args[next++] = gid;
            args[next++] = actor;
            for (String id : batch) {
                args[next++] = id;
            }
        }
        args[next++] = gid;
        args[next] = actor;
        return new VisibilityQuery(sql, args);
    }

    public static final class VisibilityQuery {
        public final String sql;
        public final String[] args;

        private VisibilityQuery(String sql, String[] args) {
            this.sql = sql;
            this.args = args;
        }
    }
}
