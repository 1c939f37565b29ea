package com.jalrino.talk.utils;

import android.content.Context;

/** Joins a group from a scanned QR code; the work is done by {@link GroupQrJoinHelper}. */
public final class GroupQrJoiner {

    private GroupQrJoiner() {
    }

    public static void join(Context context, String gid, String qrToken) {
        GroupQrJoinHelper.joinGroupByQr(context, gid, qrToken);
    }
}
