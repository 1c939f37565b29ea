/*
 * Stateless checks that compare a message's mid with its msgId and with the last known values.
 */
package com.jalrino.talk.ui.performance;

import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;

import java.util.List;

/**
 * 消息 mid 与 msgId 相关的纯计算。
 */
public final class MessageIdUtils {

    private MessageIdUtils() {
    }

    /**
     * Returns the largest mid among beans with a positive msgId and skips null entries; a null or
     * empty list gives 0.
     */
    public static long maxMessageId(List<QueryMessageBean> beans) {
        long maxId = 0L;
        if (beans == null) return maxId;
        for (QueryMessageBean bean : beans) {
            if (bean == null || bean.getMsgId() <= 0) continue;
            maxId = Math.max(maxId, bean.getMid());
        }
        return maxId;
    }

    /**
     * Returns 0 when a positive cursorId is at or below a positive lastId, as with cursorId 5 and
     * lastId 8. Otherwise lastId above lastMid gives unacked, and in the remaining case the result
     * is acked only when cursorMid equals a positive cursorId.
     */
    public static int resolveStatus(long cursorMid, long cursorId, long lastMid, long lastId, int acked, int unacked) {
        if (lastId > 0 && cursorId > 0 && cursorId <= lastId) return 0;
        if (lastId > lastMid) return unacked;
        return isSameId(cursorMid, cursorId) ? acked : unacked;
    }

    public static boolean isSameId(long mid, long messageId) {
        return messageId > 0 && mid == messageId;
    }

    public static boolean isWithinWindow(long lastMid, long lastId, long currentMax, long currentId) {
        return currentMax > 0 && currentId >= 0 && currentMax >= lastMid && currentId >= lastId;
    }
}
