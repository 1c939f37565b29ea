/*
 * Decides whether group messages are shown and rewrites their content for display, with
 * QueryMessageBean and MessageDB versions that apply the same rules. Messages of type 1 are hidden
 * at or below the cleared-through message id, or when the group status is "deleted" or "hidden".
 * Mention markup goes through QuotedMessage, and a "recalled" status replaces the content with a
 * placeholder.
 */
package com.jalrino.talk.ui.management;

import com.selbelia.mpImSdk.DataBase.Entities.MessageDB;
import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;
import com.jalrino.talk.utils.QuotedMessage;

public final class MessageFilters {

    private MessageFilters() {
    }

    /**
     * && binds tighter than ||, so any message whose type isn't 1 is always visible. For type 1
     * with clearedThrough 100, mid 100 is hidden and mid 101 is visible; a clearedThrough or mid
     * of 0 or below skips the id check.
     */
    public static boolean isVisibleMessage(QueryMessageBean message, String groupStatus, long clearedThrough) {
        return message.getType() != 1
                || (clearedThrough <= 0 || message.getMid() <= 0 || message.getMid() > clearedThrough)
                && !"deleted".equals(groupStatus)
                && !"hidden".equals(groupStatus);
    }

    public static String decodeMentions(String content) {
        return QuotedMessage.formatForDisplay(resolveMentions(content));
    }

    public static boolean isVisibleDbMessage(MessageDB message, String groupStatus, long clearedThrough) {
        return message.getType() != 1
                || (clearedThrough <= 0 || message.getMid() <= 0 || message.getMid() > clearedThrough)
                && !"deleted".equals(groupStatus)
                && !"hidden".equals(groupStatus);
    }

    public static String resolveMentions(String content) {
        QuotedMessage.ParsedMessage parsedMessage = QuotedMessage.parse(content);
        // The content comes back unchanged when it doesn't parse, or when it names a sender whose
        // resolve state is "unresolved".
        if (parsedMessage == null || (!parsedMessage.message.senderId.isEmpty()
                && "unresolved".equals(parsedMessage.message.resolveState())))
            return content;
        return parsedMessage.message.ensureResolved().serialize(parsedMessage.remainder);
    }

    public static void sanitizeMessage(QueryMessageBean message, String groupStatus) {
        // Mentions are resolved first, but a recalled status below then overwrites that content
        // and clears the mention target and remote ext.
        if (message.getType() == 1 && message.getContent_type() == 1) {
            message.setContent(resolveMentions(message.getContent()));
        }
        if (!"recalled".equals(groupStatus)) {
            return;
        }
        message.setContent_type(0);
        message.setContent("消息已被撤回");
        message.setMentionedTarget("");
        message.setRemoteExt("");
    }

    public static void sanitizeDbMessage(MessageDB message, String groupStatus) {
        if (message.getType() == 1 && message.getContent_type() == 1) {
            message.setContent(resolveMentions(message.getContent()));
        }
        if (!"recalled".equals(groupStatus)) {
            return;
        }
        message.setContent_type(0);
        message.setContent("消息已被撤回");
        message.setMentionedTarget("");
        message.setRemoteExt("");
    }
}
