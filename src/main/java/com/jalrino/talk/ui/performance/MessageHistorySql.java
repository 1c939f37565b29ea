/*
 * Builds paged SQL for a conversation's message history, joined with each sender's display name
 * and avatar; the four public variants are flag combinations of buildQuery. Queries bind convId,
 * then any mid cursor, then the inner and outer LIMIT.
 */
package com.jalrino.talk.ui.performance;

public final class MessageHistorySql {

    private MessageHistorySql() {
    }

    public static String forwardPage(int type) {
        return buildQuery(type, false, true, true);
    }

    /** 最新页：按 mid 降序取固定条数。 */
    public static String latestPage(int type) {
        return buildQuery(type, false, false, false);
    }

    /** 以 mid 游标为下界按升序取固定页。 */
    public static String forwardPageStrict(int type) {
        return buildQuery(type, false, true, false);
    }

    public static String backwardPage(int type) {
        return buildQuery(type, true, false, false);
    }

    private static String buildQuery(int type, boolean beforeCursor,
                                     boolean ascending, boolean skipOffset) {
        // Type 0 joins friend and matches convId with LIKE; other types join group_member and use
        // =. skipOffset, set only by forwardPage, forces = and alias for type 0 too. The outer
        // ORDER BY restores page order after the LEFT JOIN, which keeps messages without a sender
        // row.
        boolean group = type != 0;
        String conversationPredicate = group || skipOffset ? "=" : "LIKE";
        String mid = beforeCursor ? " AND mid <= ?" : ascending ? " AND mid >= ?" : "";
        String order = ascending ? "" : " DESC";
        String identity = group || skipOffset ? "p.alias" : "p.display_name";
        return "SELECT " + identity + " AS display_name,p.avatar,m.convId,m.mid,m.seq,"
                + "m.msgId,m.direction,m.content_type,m.mentionedTarget,m.content,"
                + "m.sendTime,m.status,m.`from`,m.isDownloaded,m.localExt,m.remoteExt,"
                + "m.isPlayed," + (group ? "1" : "0") + " AS type"
                + " FROM (SELECT * FROM message WHERE convId "
                + conversationPredicate + " ?"
                + mid
                + " ORDER BY mid" + order + " LIMIT ?) m"
                + " LEFT JOIN " + (group
                ? "group_member p ON m.`from`=p.mid AND m.convId=p.gid"
                : "friend p ON m.`from`=p.friend_uid")
                + " ORDER BY m.mid" + order + " LIMIT ?";
    }
}
