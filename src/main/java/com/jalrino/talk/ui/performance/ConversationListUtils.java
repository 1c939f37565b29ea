/*
 * Helpers over conversation lists: a field-by-field copy, an ordered list of per-item signatures,
 * and a total unread count. Each method walks the list in order, and a null list or a null item
 * throws a NullPointerException because nothing guards against it.
 */
package com.jalrino.talk.ui.performance;

import com.selbelia.mpImSdk.DataBase.Entities.ConversationListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话列表共用的纯逻辑工具。所有方法都不持有 Android 依赖。
 */
public final class ConversationListUtils {

    private ConversationListUtils() {
    }

    /**
     * 复制会话列表，每一项都是新的独立对象。
     */
    public static List<ConversationListBean> copyConversations(List<ConversationListBean> source) {
        // Copies the same fifteen fields that ConversationSignature reads, so a field added to the
        // bean must be added in both places to keep copies and signatures in step.
        List<ConversationListBean> copy = new ArrayList<>(source.size());
        for (ConversationListBean item : source) {
            ConversationListBean value = new ConversationListBean();
            value.setConvId(item.getConvId());
            value.setConvType(item.getConvType());
            value.setTitle(item.getTitle());
            value.setPortrait(item.getPortrait());
            value.setLastMid(item.getLastMid());
            value.setUnreadCount(item.getUnreadCount());
            value.setPushContent(item.getPushContent());
            value.setConvStatus(item.getConvStatus());
            value.setIsTop(item.getIsTop());
            value.setIsSilent(item.getIsSilent());
            value.setIsMentioned(item.getIsMentioned());
            value.setContentType(item.getContentType());
            value.setSendTime(item.getSendTime());
            value.setLocalExt(item.getLocalExt());
            value.setRemoteExt(item.getRemoteExt());
            copy.add(value);
        }
        return copy;
    }

    public static List<String> describeConversations(List<ConversationListBean> list) {
        List<String> signatures = new ArrayList<>(list.size());
        for (ConversationListBean item : list) {
            signatures.add(ConversationSignature.buildSignature(item));
        }
        return signatures;
    }

    public static int countUnread(List<ConversationListBean> list) {
        int total = 0;
        for (ConversationListBean item : list) {
            // Only items with isSilent equal to 0 count. A negative unread count adds 0, and the
            // long sum is capped at Integer.MAX_VALUE instead of wrapping. For example, unread
            // counts 5, -2 and 3 with the last item silent give a total of 5.
            if (item.getIsSilent() == 0) {
                total = (int) Math.min(Integer.MAX_VALUE, (long) total + Math.max(0, item.getUnreadCount()));
            }
        }
        return total;
    }
}
