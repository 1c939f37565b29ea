/*
 * Builds one string per conversation from fifteen fields, so beans whose fields print the same
 * text get equal signatures.
 */
package com.jalrino.talk.ui.performance;

import com.selbelia.mpImSdk.DataBase.Entities.ConversationListBean;

/**
 * 会话字段签名：每个字段按“长度:内容”拼接，null 字段记为 -1:。
 */
public final class ConversationSignature {

    private ConversationSignature() {
    }

    public static String buildSignature(ConversationListBean item) {
        StringBuilder sb = new StringBuilder();
        Object[] parts = new Object[]{
                item.getConvId(), item.getConvType(), item.getTitle(), item.getPortrait(),
                item.getLastMid(), item.getUnreadCount(), item.getPushContent(),
                item.getConvStatus(), item.getIsTop(), item.getIsSilent(),
                item.getIsMentioned(), item.getContentType(), item.getSendTime(),
                item.getLocalExt(), item.getRemoteExt()
        };
        for (Object p : parts) {
            String s = p == null ? null : p.toString();
            // The length prefix keeps field borders unambiguous: ab then c gives 2:ab1:c, unlike a
            // then bc, which gives 1:a2:bc; an empty string gives 0:, which differs from null.
            sb.append(s == null ? -1 : s.length()).append(':');
            if (s != null) sb.append(s);
        }
        return sb.toString();
    }
}
