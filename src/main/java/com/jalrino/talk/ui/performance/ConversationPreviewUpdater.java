/*
 * Fills an empty conversation preview in place from one message, after checking that the message
 * belongs to the same conversation and is not older than the conversation's last mid.
 */
package com.jalrino.talk.ui.performance;

import com.selbelia.mpImSdk.DataBase.Entities.ConversationListBean;
import com.selbelia.mpImSdk.DataBase.Entities.MessageDB;

import java.util.Objects;

/**
 * 用同一会话的最新消息补全会话预览，直接修改传入的 bean。
 */
public final class ConversationPreviewUpdater {

    private ConversationPreviewUpdater() {
    }

    public static void applyLatestMessage(ConversationListBean conversation, MessageDB save) {
        if (conversation == null || save == null) return;
        if (!Objects.equals(conversation.getConvId(), save.getConvId())) return;
        // An equal mid passes, so a lastMid of 100 accepts mid 100 and rejects 99; two null
        // conversation ids count as a match.
        if (save.getMid() < conversation.getLastMid()) return;
        if (save.getContent() == null) return;
        // 已有预览内容时不覆盖。
        if (conversation.getPushContent() != null && !conversation.getPushContent().isEmpty()) {
            return;
        }
        conversation.setPushContent(save.getContent());
        conversation.setContentType(save.getContent_type());
        // Send time and last mid fill in only zero or negative values and never overwrite known
        // ones.
        if (conversation.getSendTime() <= 0 && save.getSendTime() > 0) {
            conversation.setSendTime(save.getSendTime());
        }
        if (conversation.getLastMid() <= 0) conversation.setLastMid(save.getMid());
    }
}
