package com.jalrino.talk.ui.friendscircle.utils;

import com.jalrino.talk.storage.CosUploader;
import com.jalrino.talk.ui.account.ApiUtils;

/**
 * Uploads a local file to object storage (CosUploader, signed in as the current account) for the
 * given scene and reports the object URL. The upload runs on a worker thread, so the callback is
 * called there; callers switch to the UI thread themselves. A failed upload reports code "-1".
 */
public final class FileUploadHelper {
    private FileUploadHelper() {
    }

    public static void uploadAsync(CosUploader.Scene scene, String filePath, final ApiUtils.ResultCallback<String> callback) {
        CosUploader.uploadAsync(scene, filePath, new CosUploader.UploadCallback() {
            @Override
            public void onSuccess(String url) {
                callback.onSuccess(url);
            }

            @Override
            public void onFailure(String error) {
                callback.onFailed("-1", error);
            }
        });
    }

    public static void uploadFileAsync(CosUploader.Scene scene, String filePath, ApiUtils.ResultCallback<String> callback) {
        uploadAsync(scene, filePath, callback);
    }

    public static void uploadFile(CosUploader.Scene scene, String filePath, ApiUtils.ResultCallback<String> callback) {
        uploadAsync(scene, filePath, callback);
    }

    public static void upload(CosUploader.Scene scene, String filePath, ApiUtils.ResultCallback<String> callback) {
        uploadAsync(scene, filePath, callback);
    }
}
