/*
 * Receives share URLs from intents and stores a valid link as pending instead of acting on it at
 * once. After a login check, showPendingCard consumes the stored link once and opens either
 * UserDataActivity or the group join flow. Both paths reach the same SharedPreferences slot
 * through storageFor.
 */
package com.jalrino.talk.ui.sharing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.google.zxing.utils.InnerAES;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.jalrino.common.util.ToastUtils;
import com.jalrino.talk.ui.account.UserSession;
import com.jalrino.talk.ui.sharing.ShareLinkParser.ShareLinkPayload;
import com.jalrino.talk.ui.sharing.ShareLinkParser.ShareLinkStorage;
import com.jalrino.talk.ui.sharing.ShareLinkParser.ShareLinkStore;
import com.jalrino.talk.ui.team.activity.UserDataActivity;
import com.jalrino.talk.utils.GroupQrJoinHelper;

/**
 * 负责把分享 scheme URL 保存为待处理态，并在登录判断后再展示资料/入群页面。
 */
public final class ShareLinkHandler {

    private ShareLinkHandler() {
    }

    public static void handleIntent(Activity activity, Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        if (data == null) return;
        String raw = data.toString();
        // Clearing the data means a second call with the same intent returns early, so one link is
        // not parsed and saved twice.
        intent.setData(null);
        ShareLinkPayload payload = ShareLinkParser.parseLink(raw,
                ciphertext -> InnerAES.decrypt(ciphertext, "your-16-char-key", "UTF-8"));
        if (payload == null) {
            // An invalid link also drops any older pending link, so the older one does not open
            // later.
            clearPending(activity);
            ToastUtils.show("分享链接无效，请重新打开或使用 Lumo 扫码");
            return;
        }
        // Without a token the viewer is empty, so whichever account logs in next may consume the
        // link.
        String viewer = TextUtils.isEmpty(UserSession.getToken()) ? "" : UserSession.getAccount();
        if (!new ShareLinkStore(storageFor(activity)).save(payload, viewer, System.currentTimeMillis())) {
            ToastUtils.show("暂时无法保存分享链接，请重试");
        }
    }

    private static ShareLinkStorage storageFor(android.content.Context context) {
        // The pending link is the single "pending" key. write(null) removes it, and commit writes
        // synchronously, returning whether the write succeeded.
        SharedPreferences prefs = context.getSharedPreferences("mina.share.link", Context.MODE_PRIVATE);
        return new ShareLinkStorage() {
            @Override public boolean write(String value) {
                SharedPreferences.Editor editor = prefs.edit();
                if (value == null) editor.remove("pending");
                else editor.putString("pending", value);
                return editor.commit();
            }

            @Override public String read() {
                return prefs.getString("pending", null);
            }
        };
    }

    /**
     * Returns early unless the activity is alive and both the session token and chat user id are
     * present. The stored link is kept until then, because load clears it.
     */
    public static void showPendingCard(Activity activity, boolean loggedIn) {
        if (!loggedIn || activity.isFinishing() || activity.isDestroyed()) return;
        if (TextUtils.isEmpty(UserSession.getToken())) return;
        if (TextUtils.isEmpty(ChatManager.Instance().getUserId())) return;
        String viewer = UserSession.getAccount();
        ShareLinkPayload payload = new ShareLinkStore(storageFor(activity)).load(true, viewer, System.currentTimeMillis());
        if (payload == null) return;
        // When card is false the id opens UserDataActivity; otherwise the id and qrToken go to
        // GroupQrJoinHelper.
        if (!payload.card) UserDataActivity.startAction(activity, payload.id, "分享名片");
        else GroupQrJoinHelper.startGroupQrJoin(activity, payload.id, payload.qrToken);
    }

    public static void clearPending(android.content.Context context) {
        storageFor(context).write(null);
    }

}
