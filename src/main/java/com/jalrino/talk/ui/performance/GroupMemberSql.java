/*
 * Builds one parameterized query for the members of a single group whose mid is in a batch of ids,
 * skipping status 2 rows and returning rowid order. It requires a group id and 1 to 500 ids and
 * otherwise throws IllegalArgumentException.
 */
package com.jalrino.talk.ui.performance;

import java.util.List;

/**
 * 批量群成员查询：只选择显示所需字段，排除 status 为 2 的成员。
 */
public final class GroupMemberSql {

    private GroupMemberSql() {
    }

    public static GroupMemberQuery memberQuery(String groupId, List<String> ids) {
        if (groupId == null || groupId.isEmpty()) {
            throw new IllegalArgumentException("Group required");
        }
        if (ids == null || ids.isEmpty() || ids.size() > 500) {
            throw new IllegalArgumentException("Invalid batch size");
        }
        StringBuilder placeholders = new StringBuilder();
        Object[] args = new Object[ids.size() + 1];
        // groupId goes first because gid=? precedes the IN list; each id then fills the slot after
        // its own placeholder.
        args[0] = groupId;
        for (int i = 0; i < ids.size(); i++) {
            if (i > 0) {
                placeholders.append(',');
            }
            placeholders.append('?');
            args[i + 1] = ids.get(i);
        }
        String sql = "SELECT gid,mid,alias,type,status FROM group_member "
                + "WHERE gid=? AND status!=2 AND mid IN ("
                + placeholders + ") ORDER BY rowid ASC";
        return new GroupMemberQuery(sql, args);
    }

    public static final class GroupMemberQuery {
        public final String sql;
        public final Object[] args;

        private GroupMemberQuery(String sql, Object[] args) {
            this.sql = sql;
            this.args = args;
        }
    }
}
