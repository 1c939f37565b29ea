package com.jalrino.talk.ui.chatloading;

import com.selbelia.mpImSdk.DataBase.Entities.ConversationListBean;

/**
 * Builds the canonical content fingerprint for a conversation-list row.
 *
 * <p>Each field is prefixed by its text length (-1 for null), so shifts between
 * adjacent fields cannot collide without depending on a separator byte.</p>
 */
public final class ConversationFingerprint {
    private ConversationFingerprint() {
    }

    /**
     * conv must not be null. Field order is part of the format: reordering or adding fields
     * changes every fingerprint.
     */
    public static String fingerprint(ConversationListBean conv) {
        StringBuilder builder = new StringBuilder();
        Object[] fields = new Object[]{
                conv.getConvId(),
                conv.getConvType(),
                conv.getTitle(),
                conv.getPortrait(),
                conv.getLastMid(),
                conv.getUnreadCount(),
                conv.getPushContent(),
                conv.getConvStatus(),
                conv.getIsTop(),
                conv.getIsSilent(),
                conv.getIsMentioned(),
                conv.getContentType(),
                conv.getSendTime(),
                conv.getLocalExt(),
                conv.getRemoteExt()
        };
        for (Object field : fields) {
            String value = field == null ? null : field.toString();
            // Example: "ab" then "c" gives "2:ab1:c" while "a" then "bc" gives "1:a2:bc"; null
            // gives "-1:", distinct from an empty string's "0:".
            builder.append(value == null ? -1 : value.length()).append(':');
            if (value != null) {
                builder.append(value);
            }
        }
        return builder.toString();
    }
}
