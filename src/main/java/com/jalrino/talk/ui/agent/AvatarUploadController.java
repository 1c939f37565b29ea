/*
 * Lets the user pick and square-crop one gallery image, uploads it on a background thread through
 * CosUploader, and reports the new URL through AvatarListener. openPicker snapshots session
 * values, issues a token from AvatarRequestState and disables the bound buttons. The activity must
 * forward results to onActivityResult, which starts the upload. finishUpload runs back on the UI
 * thread, validates the result and re-enables the controls. bind, applyAvatarUrl and unbind all
 * bump the token, so any request in flight at that moment is ignored when it returns.
 */
package com.jalrino.talk.ui.agent;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.style.PictureSelectorUIStyle;
import com.jalrino.talk.storage.CosUploader;
import com.jalrino.talk.ui.account.UserSession;
import com.netease.nim.uikit.glide.GlideEngine;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

final class AvatarUploadController {
    interface AvatarListener { void onAvatarChanged(String avatarUrl); }

    /**
     * Matches the picker's activity result in onActivityResult.
     */
    static final int REQUEST_AVATAR_PICK = 19057;

    private final Activity activity;
    private final BooleanSupplier enabledCheck;
    private final AvatarListener listener;
    private final AvatarRequestState tokenState = new AvatarRequestState();
    private TextView statusText;
    private ViewGroup primaryControls;
    private ViewGroup secondaryControls;
    /**
     * Session values captured in openPicker. Later checks compare them with the live session, and
     * the upload sends these captured values.
     */
    private String contextUserId;
    private String contextChatId;
    private String contextGroupId;
    /**
     * Token of the latest picker request, read back in onActivityResult.
     */
    private int pendingToken;

    AvatarUploadController(Activity activity,
                           BooleanSupplier enabledCheck,
                           AvatarListener listener) {
        this.activity = activity;
        this.enabledCheck = enabledCheck;
        this.listener = listener;
    }

    void bind(TextView statusText, String avatarUrl,
              ViewGroup primaryControls, ViewGroup secondaryControls) {
        this.statusText = statusText;
        this.primaryControls = primaryControls;
        this.secondaryControls = secondaryControls;
        // Bumping the token here means a request started under an earlier binding can no longer
        // finish.
        tokenState.updateAvatarUrl(avatarUrl);
    }

    void openPicker() {
        // A pending request blocks a second picker, which prevents parallel uploads.
        if (!enabledCheck.getAsBoolean() || tokenState.isPending()) return;
        contextUserId = UserSession.getUserId();
        contextChatId = UserSession.getAccount();
        contextGroupId = UserSession.getToken();
        pendingToken = tokenState.issueToken();
        setControlsEnabled(false);
        statusText.setText("请选择并裁剪头像；取消可保留原头像");
        try {
            PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .setPictureUIStyle(PictureSelectorUIStyle.ofCXDefaultStyle())
                .imageEngine(GlideEngine.createGlideEngine())
                .isCamera(false).selectionMode(1)
                .isEnableCrop(true).withAspectRatio(1, 1)
                .cropImageWideHigh(720, 720).cutOutQuality(100)
                .forResult(REQUEST_AVATAR_PICK);
        } catch (RuntimeException ex) {
            // With a null URL, finishUpload rejects the result, clears pending, shows this message
            // and re-enables the controls.
            finishUpload(pendingToken, null, "无法打开相册，请重试");
        }
    }

    void unbind() {
        // Storing the current URL again bumps the token and clears pending, so a late upload
        // result is dropped. Controls are re-enabled before the views are released.
        tokenState.updateAvatarUrl(tokenState.getAvatarUrl());
        setControlsEnabled(true);
        statusText = null;
        primaryControls = null;
        secondaryControls = null;
    }

    boolean isUploading() { return tokenState.isPending(); }

    /**
     * This also cancels any pending request, because updateAvatarUrl bumps the token.
     */
    void applyAvatarUrl(String avatarUrl) {
        tokenState.updateAvatarUrl(avatarUrl);
        if (statusText != null) statusText.setText("头像将在保存资料后生效");
    }

    boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // False lets the caller handle other request codes. True means the result was consumed,
        // even when it is stale and ignored.
        if (requestCode != REQUEST_AVATAR_PICK) return false;
        final int token = pendingToken;
        if (!isCurrentRequest(token)) return true;
        if (resultCode != Activity.RESULT_OK || data == null) {
            finishUpload(token, null, "已取消，保留原头像");
            return true;
        }
        List<LocalMedia> media = PictureSelector.obtainMultipleResult(data);
        // Only the first selected item is used, since the picker runs in single selection mode.
        if (media == null || media.isEmpty() || media.get(0) == null) {
            finishUpload(token, null, "未选择图片，请重试");
            return true;
        }
        LocalMedia item = media.get(0);
        // The crop output path is uploaded, not the original image.
        final String path = item.getCutPath();
        // Copied into locals so the thread uses the session captured when the picker opened, not
        // the live one.
        final String uid = contextUserId;
        final String account = contextChatId;
        final String token2 = contextGroupId;
        statusText.setText("正在上传头像，请稍候…");
        new Thread(() -> {
            String url = null;
            try {
                File file = path == null ? null : new File(path);
                // Only a non-empty regular file is uploaded. Otherwise url stays null and the
                // failure message is shown.
                if (file != null && file.isFile() && file.length() > 0) {
                    url = CosUploader.upload(CosUploader.Scene.AVATAR,
                            path, uid, account, token2);
                }
            } catch (RuntimeException ignored) {}
            final String result = url;
            // finishUpload re-checks currency on the UI thread, because the binding or the session
            // may have changed during the upload.
            activity.runOnUiThread(() -> finishUpload(token, result,
                    "头像上传失败，请重新从相册选择"));
        }, "agent-avatar-upload").start();
        return true;
    }

    // The request is still valid only if the session it was started with is unchanged.
    private boolean isCurrentRequest(int token) {
        // statusText is null after unbind, so stale results stop here. sameValue treats null as a
        // mismatch, so a signed-out session also fails.
        return tokenState.isCurrentToken(token) && statusText != null && enabledCheck.getAsBoolean()
                && sameValue(contextUserId, UserSession.getUserId())
                && sameValue(contextChatId, UserSession.getAccount())
                && sameValue(contextGroupId, UserSession.getToken());
    }

    private void finishUpload(int token, String avatarUrl, String failMessage) {
        // If this check fails, pending stays set, so openPicker remains blocked until bind,
        // applyAvatarUrl or unbind bumps the token.
        if (!isCurrentRequest(token)) return;
        if (tokenState.acceptAvatarUrl(token, avatarUrl)) {
            statusText.setText("头像已上传，保存资料后生效");
            listener.onAvatarChanged(tokenState.getAvatarUrl());
        } else {
            statusText.setText(failMessage);
        }
        setControlsEnabled(true);
        // The outcome is read aloud because the status text changes without any focus change.
        statusText.announceForAccessibility(statusText.getText());
    }

    private void setControlsEnabled(boolean enabled) {
        setEnabledRecursively(primaryControls, enabled);
        setEnabledRecursively(secondaryControls, enabled);
    }

    /**
     * Only Button descendants are toggled, at any depth. Other views keep their state.
     */
    private static void setEnabledRecursively(ViewGroup parent, boolean enabled) {
        if (parent == null) return;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof Button) child.setEnabled(enabled);
            else if (child instanceof ViewGroup) {
                setEnabledRecursively((ViewGroup) child, enabled);
            }
        }
    }

    private static boolean sameValue(String a, String b) {
        // Null never matches, not even null against null.
        return a != null && a.equals(b);
    }
}
