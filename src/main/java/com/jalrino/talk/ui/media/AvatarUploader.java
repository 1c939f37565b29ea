package com.jalrino.talk.ui.media;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.jalrino.talk.storage.CosUploader;

import java.io.File;
import java.util.function.BooleanSupplier;

/**
 * Uploads the avatar picked for a tribe that is still being created (managed avatar mode). The
 * file is checked and hashed (the SHA-256 from ImageInfo is the proof the create request carries)
 * and stored under the tribe-avatar scene. The result is delivered on the main thread, and only
 * while active still says yes.
 */
public final class AvatarUploader {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private AvatarUploader() {
    }

    public interface Callback {
        /** hash and url on success with a null error; otherwise both null and a message. */
        void onResult(String hash, String url, String error);
    }

    public static void uploadAvatar(Activity activity, File file, BooleanSupplier active, Callback callback) {
        new Thread(() -> {
            String hash = null;
            String url = null;
            String error = null;
            try {
                // fromFile rejects files that are not GIF, PNG or JPEG images.
                hash = ImageInfo.fromFile(file).digest;
                url = CosUploader.uploadFile(CosUploader.Scene.TRIBE_AVATAR, file.getPath());
                if (url == null) error = "头像上传失败，请重试";
            } catch (Exception e) {
                error = "图片处理未完成，请重新选择";
            }
            final String resultHash = error == null ? hash : null;
            final String resultUrl = error == null ? url : null;
            final String resultError = error;
            mainHandler.post(() -> {
                if (!activity.isFinishing() && !activity.isDestroyed() && active.getAsBoolean()) {
                    callback.onResult(resultHash, resultUrl, resultError);
                }
            });
        }, "tribe-avatar-upload").start();
    }
}
