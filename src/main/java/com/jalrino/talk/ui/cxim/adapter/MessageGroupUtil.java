/*
 * Stateless rules for laying out a message list. It decides whether two adjacent messages can be
 * visually grouped, whether a time separator goes between them, and whether a message is shown for
 * its direction and a show-sent setting.
 */
package com.jalrino.talk.ui.cxim.adapter;

import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;

import java.util.TimeZone;

public final class MessageGroupUtil {

    private MessageGroupUtil() {
    }

    /**
     * Requires equal sender, conversation, direction and type, supported content types on both
     * messages, and curr sent 0 to 120000 ms after prev. For example, a 90 s gap gives true, 130 s
     * gives false, and an earlier curr makes the difference negative and gives false. A null or
     * empty sender or conversation id on curr gives false.
     */
    public static boolean isConsecutive(QueryMessageBean prev, QueryMessageBean curr) {
        if (prev == null || curr == null) {
            return false;
        }
        if (!isSupportedContentType(prev.getContent_type())
                || !isSupportedContentType(curr.getContent_type())) {
            return false;
        }
        final String currFrom = curr.getFrom();
        final String currConvId = curr.getConvId();
        if (currFrom == null || currFrom.isEmpty() || currConvId == null || currConvId.isEmpty()) {
            return false;
        }
        long timeDiff = curr.getSendTime() - prev.getSendTime();
        return currFrom.equals(prev.getFrom())
                && currConvId.equals(prev.getConvId())
                && curr.getDirection() == prev.getDirection()
                && curr.getType() == prev.getType()
                && timeDiff >= 0
                && timeDiff <= 2 * 60 * 1000L;
    }

    /**
     * Any content type not listed here never groups, including types added later.
     */
    private static boolean isSupportedContentType(int contentType) {
        switch (contentType) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 9:
            case 10:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 20:
            case 22:
                return true;
            default:
                return false;
        }
    }

    public static boolean needsTimeSeparator(long prevMessageTime, long currMessageTime, TimeZone timeZone) {
        // Out-of-order times always get a separator.
        if (currMessageTime < prevMessageTime) {
            return true;
        }
        // A gap over 5 minutes (300000 ms) gets a separator; exactly 5 minutes does not.
        if (currMessageTime - prevMessageTime > 5 * 60 * 1000L) {
            return true;
        }
        // Each time is shifted by the zone offset at that instant, which accounts for daylight
        // saving, then divided into local day numbers; floorDiv keeps times before 1970 on the
        // right day. For example, in UTC+8, 23:58 and 00:01 the next day are 3 minutes apart but
        // get a separator.
        long prevLocalDay = Math.floorDiv(prevMessageTime + timeZone.getOffset(prevMessageTime), 86_400_000L);
        long currLocalDay = Math.floorDiv(currMessageTime + timeZone.getOffset(currMessageTime), 86_400_000L);
        return prevLocalDay != currLocalDay;
    }

    /**
     * With showSentByMe false every message is shown; with it true only direction 1 is shown.
     */
    public static boolean shouldShow(int direction, boolean showSentByMe) {
        return direction == 1 || !showSentByMe;
    }
}
