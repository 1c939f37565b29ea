/*
 * Static helpers that decide whether a chat message is displayed and rewrite its content for
 * display, including the recalled-message placeholder. Each rule has two identical overloads, one
 * for QueryMessageBean and one for MessageDB, so any change must be made in both.
 */
package com.jalrino.talk.ui.management;

import com.selbelia.mpImSdk.DataBase.Entities.MessageDB;
import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;
import com.jalrino.talk.utils.MessageContentParser;

public final class MessageHelper {

    private MessageHelper() {
    }

    /**
     * Messages whose type is not 1 are always visible. A type-1 message is hidden when its mid is
     * within the clear cutoff or when the chat status is "deleted" or "hidden". Example: with
     * clearSeq 100, mid 100 is hidden and mid 101 is shown. A clearSeq or mid of 0 never counts as
     * cleared.
     */
    public static boolean isVisibleMessage(QueryMessageBean message, String chatStatus, long clearSeq) {
        if (message.getType() != 1) {
            return true;
        }
        boolean clearedBefore = clearSeq > 0 && message.getMid() > 0 && message.getMid() <= clearSeq;
        boolean hiddenByStatus = "deleted".equals(chatStatus) || "hidden".equals(chatStatus);
        return !clearedBefore && !hiddenByStatus;
    }

    /**
     * Resolves the content first, then formats the result with MessageContentParser.
     */
    public static String formatContent(String content) {
        return MessageContentParser.format(resolveContent(content));
    }

    /**
     * Same rules as the QueryMessageBean overload.
     */
    public static boolean isVisibleMessage(MessageDB message, String chatStatus, long clearSeq) {
        if (message.getType() != 1) {
            return true;
        }
        boolean clearedBefore = clearSeq > 0
                && message.getMid() > 0
                && message.getMid() <= clearSeq;
        boolean hiddenByStatus = "deleted".equals(chatStatus) || "hidden".equals(chatStatus);
        return !clearedBefore && !hiddenByStatus;
    }

    // Renders parsed content unless it still carries unresolved items;
    // otherwise the input is returned unchanged.
    public static String resolveContent(String content) {
        // Content that does not parse is returned unchanged. Content whose descriptor has no items
        // is rendered whatever its state.
        MessageContentParser.ParsedContent parsed = MessageContentParser.parse(content);
        return parsed != null
                && (parsed.descriptor.items.isEmpty() || !"unresolved".equals(parsed.descriptor.getState()))
                ? parsed.descriptor.getRenderer().render(parsed.body) : content;
    }

    /**
     * Type-1 messages with content_type 1 have their content resolved first. A "recalled" status
     * then overwrites the type, text, mention and remote extension with the recall placeholder.
     * Any other status only resolves the content.
     */
    public static void applyRecall(QueryMessageBean message, String status) {
        if (message.getType() == 1
                && message.getContent_type() == 1) {
            message.setContent(resolveContent(message.getContent()));
        }
        if ("recalled".equals(status)) {
            message.setContent_type(0);
            message.setContent("消息已被撤回");
            message.setMentionedTarget("");
            message.setRemoteExt("");
        }
    }

    /**
     * Same steps as the QueryMessageBean overload, applied to a stored message.
     */
    public static void applyRecall(MessageDB message, String status) {
        if (message.getType() == 1
                && message.getContent_type() == 1) {
            message.setContent(resolveContent(message.getContent()));
        }
        if ("recalled".equals(status)) {
            message.setContent_type(0);
            message.setContent("消息已被撤回");
            message.setMentionedTarget("");
            message.setRemoteExt("");
        }
    }
}
