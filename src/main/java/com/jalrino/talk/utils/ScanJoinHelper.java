package com.jalrino.talk.utils;

import android.content.Context;

/** Joining a group from a scanned group code: opens the group QR landing page for the group id. */
public final class ScanJoinHelper {

    private ScanJoinHelper() {
    }

    public static void joinByScan(Context context, String gid) {
        GroupQrJoinHelper.openGroupQr(context, gid);
    }
}
