package com.jalrino.talk.ui.chatloading;

import com.selbelia.mpImSdk.DataBase.Entities.ConversationListBean;
import com.selbelia.mpImSdk.DataBase.Entities.MessageDB;

import java.util.Objects;

/**
 * Conservative conversation-update logic.
 *
 * <p>A message of the same conversation that is not older than the row's last
 * mid fills the preview only when the row has none yet; a missing send time and
 * last mid are filled as well.</p>
 */
public final class ConversationMerger {
    private ConversationMerger() {
    }

    public static void applyMessage(ConversationListBean conversation,
                                    MessageDB message) {
        // Skips other conversations, messages older than the row's last mid, and null content; a
        // last mid of 0 lets any non-negative mid through.
        if (conversation == null
                || message == null
                || !Objects.equals(
                conversation.getConvId(),
                message.getConvId())
                || message.getMid() < conversation.getLastMid()
                || message.getContent() == null) {
            return;
        }

        String currentPreview = conversation.getPushContent();
        // An existing non-empty preview is kept even when the message is newer.
        if (currentPreview != null && !currentPreview.isEmpty()) {
            return;
        }

        conversation.setPushContent(message.getContent());
        // Content type is set together with the preview so both describe the same message.
        conversation.setContentType(message.getContent_type());
        if (conversation.getSendTime() <= 0L
                && message.getSendTime() > 0L) {
            conversation.setSendTime(message.getSendTime());
        }
        // Last mid is only filled when missing, never advanced.
        if (conversation.getLastMid() <= 0L) {
            conversation.setLastMid(message.getMid());
        }
    }
}
