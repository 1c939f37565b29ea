/*
 * An invitation counts as expired at 30 seconds or with a non-positive createTime: created 1000,
 * now 31000 is expired.
 */
package com.jalrino.talk.webrtc.helper;

public final class CallInvitationTiming {
    private CallInvitationTiming() { }

    public static boolean isExpired(long createTime, long nowMillis) {
        return createTime <= 0L
                || nowMillis - createTime >= 30000L;
    }
}
