/*
 * Turns a QueryMessageBean into the recalled placeholder form, recognises recalled messages and
 * builds the notice shown in place of one. isRecalled matches the placeholder written by
 * markRecalled, a second literal, or a JSON text payload whose code field is 80.
 */
package com.jalrino.talk.ui.performance;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;

/**
 * Helpers for marking, recognising and describing recalled messages.
 */
public final class RecallMessageUtils {
    public static final int MAX_CONTENT_LENGTH = 32766;
    public static final String RECALLED_CONTENT = "消息已被撤回";

    private RecallMessageUtils() {}

    /**
     * Content type 0 plus the placeholder text is exactly what isRecalled matches first. The
     * mention and remote-ext fields are emptied.
     */
    public static void markRecalled(QueryMessageBean message) {
        message.setContent_type(0);
        message.setContent(RECALLED_CONTENT);
        message.setMentionedTarget("");
        message.setRemoteExt("");
    }

    public static boolean isRecalled(QueryMessageBean message) {
        if (message == null || message.getContent_type() != 0) return false;
        String content = message.getContent();
        if (RECALLED_CONTENT.equals(content) || "消息已撤回".equals(content)) return true;
        if (content == null || !content.trim().startsWith("{")) return false;
        try {
            // Backslash-escaped quotes are unescaped before parsing. Any parse failure or
            // non-numeric code returns false instead of throwing.
            if (content.trim().startsWith("{\\\"")) content = content.replace("\\\"", "\"");
            JsonElement parsed = new JsonParser().parse(content);
            return parsed.isJsonObject() && parsed.getAsJsonObject().has("code")
                    && parsed.getAsJsonObject().get("code").getAsInt() == 80;
        } catch (RuntimeException ignored) { return false; }
    }

    public static String describeRecall(QueryMessageBean message) {
        // Direction 1 is checked before type, so it always gets the second-person wording. Type 0
        // gets the other-party wording, and anything else names the sender, falling back to a
        // generic label when the display name is blank.
        if (message.getDirection() == 1) return "你撤回了一条消息";
        if (message.getType() == 0) return "对方撤回了一条消息";
        String senderName = message.getDisplay_name();
        return (senderName == null || senderName.trim().isEmpty()
                ? "该成员" : senderName) + "撤回了一条消息";
    }
}
