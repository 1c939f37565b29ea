/*
 * Derives every local lookup key a message can be known by, for either of two SDK message types,
 * and checks those keys against one conversation's flag state to tell whether any of them marks
 * the message hidden.
 */
package com.jalrino.talk.ui.management;

import com.selbelia.mpImSdk.DataBase.Entities.MessageDB;
import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;

import java.util.ArrayList;
import java.util.List;

/** 统一本地消息键，由 msgId/mid/seq(from) 组成。 */
public final class MessageKeys {
    private MessageKeys() {
    }

    public static String privateConversationId(String uid) {
        return "private:" + uid;
    }

    public static List<String> keysOf(QueryMessageBean message) {
        return buildKeys(message.getMsgId(), message.getMid(), message.getSeq(), message.getFrom());
    }

    public static List<String> keysOf(MessageDB message) {
        return buildKeys(message.getMsgId(), message.getMid(), message.getSeq(), message.getFrom());
    }

    private static List<String> buildKeys(long msgId, long mid, long seq, String from) {
        List<String> keys = new ArrayList<>(3);
        // Each identifier counts only when positive: msgId 7, mid 0, seq 3 from "u1" yields
        // ["id:7", "seq:u1:3"], and all zeros yield an empty list, for which hasHiddenKey returns
        // false.
        if (msgId > 0) keys.add("id:" + msgId);
        if (mid > 0) keys.add("mid:" + mid);
        if (seq > 0 && from != null && !from.isEmpty()) keys.add("seq:" + from + ":" + seq);
        return keys;
    }

    public static boolean hasHiddenKey(MessageFlagStore.ConversationState state, List<String> keys) {
        for (String key : keys) {
            if ("hidden".equals(state.getState(key))) return true;
        }
        return false;
    }
}
