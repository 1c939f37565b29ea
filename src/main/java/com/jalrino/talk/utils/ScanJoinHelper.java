package com.jalrino.talk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.jalrino.talk.ui.cxim.mm.MMPreviewActivity;
import com.jalrino.talk.ui.main.activity.ScanQRCodeLoginActivity;
import com.jalrino.talk.ui.sharing.ShareLinkHandler;

/** Joining a group from a scanned group code: opens the group QR landing page for the group id. */
public final class ScanJoinHelper {

    private ScanJoinHelper() {
    }

    public static void joinByScan(Context context, String gid) {
        GroupQrJoinHelper.openGroupQr(context, gid);
    }

    /**
     * Hands on what the scanner read: a share link to ShareLinkHandler, a plain text (the web
     * page's login ticket) to ScanQRCodeLoginActivity, any other link to the app's QR reader
     * (profile and group codes, web pages).
     */
    public static void onScanned(Activity activity, String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        String scheme = Uri.parse(text).getScheme();
        if ("lumoapp".equalsIgnoreCase(scheme)) {
            ShareLinkHandler.handleIntent(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(text)));
            ShareLinkHandler.showPendingCard(activity, true);
        } else if (scheme == null) {
            activity.startActivity(new Intent(activity, ScanQRCodeLoginActivity.class)
                    .putExtra(ScanQRCodeLoginActivity.WEB_LOGIN_INFO, text));
        } else {
            MMPreviewActivity.resultTo(activity, text);
        }
    }
}
