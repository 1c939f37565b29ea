/*
 * Converts positive sequences to and from "android_" message ids, and builds a MessageDB record
 * for a text message sent locally from the user to a bot.
 */
package com.jalrino.talk.ui.agent;

import com.selbelia.mpImSdk.DataBase.Entities.MessageDB;

public final class LocalMessageFactory {
    private LocalMessageFactory() {}

    public static String toAndroidMessageId(long sequence) {
        // Rejecting non-positive values keeps 0 free to mean invalid in parseAndroidMessageSeq.
        if (sequence <= 0) throw new IllegalArgumentException("Invalid message sequence");
        return "android_" + sequence;
    }

    public static long parseAndroidMessageSeq(String messageId) {
        // The pattern rules out signs and leading zeros and allows 1 to 19 digits. For example,
        // "android_42" gives 42, while a 19-digit value above Long.MAX_VALUE fails parseLong and
        // also returns 0.
        if (messageId == null || !messageId.matches("android_[1-9][0-9]{0,18}")) return 0;
        try { return Long.parseLong(messageId.substring("android_".length())); }
        catch (NumberFormatException e) { return 0; }
    }

    public static MessageDB buildLocalBotMessage(String selfUid, String botId,
                                                 String content, long seq, long sendTime) {
        // The bot id must be "bot_" followed by exactly 32 lowercase hex characters. Empty content
        // is allowed, but null content is not.
        if (selfUid == null || selfUid.isEmpty()
                || botId == null || !botId.matches("bot_[a-f0-9]{32}")
                || content == null
                || seq <= 0) {
            throw new IllegalArgumentException("Invalid local message");
        }
        MessageDB db = new MessageDB();
        db.setSeq(seq);
        // The sequence is also used as mid.
        db.setMid(seq);
        db.setUid(selfUid);
        db.setFrom(selfUid);
        db.setTarget(botId);
        db.setConvId(botId);
        db.setType(0);
        db.setContent_type(1);
        db.setContent(content);
        db.setDirection(1);
        db.setStatus(2);
        db.setSendTime(sendTime);
        return db;
    }

    public static boolean isUnsendable(int contentType, long seq) {
        // This is true only when both conditions hold. For example, (2, 0) gives true, while (1,
        // 0) and (2, 5) give false.
        return contentType != 1 && seq <= 0;
    }
}
