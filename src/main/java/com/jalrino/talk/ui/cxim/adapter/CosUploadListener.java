/*
 * Handles a finished file upload: on success it closes the progress dialog and records the file as
 * a favorite with its name, byte length, the returned result string and its MD5; on failure it
 * closes the dialog and shows the error text as a toast.
 */
package com.jalrino.talk.ui.cxim.adapter;

import com.jalrino.common.util.ToastUtils;
import com.jalrino.talk.ui.api.ServerApi;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.util.file.FileUtil;

class CosUploadListener implements ServerApi.ResultCallback<String> {

    /**
     * Supplies the adapter, API type, file and bean that both callbacks read.
     */
    final FileUploadCallback callback;

    CosUploadListener(FileUploadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(String result) {
        callback.adapter.postFavoritesUi(DialogMaker::dismissProgressDialog);
        // The MD5 is computed here, after the upload succeeds.
        callback.adapter.startFavorites(callback.apiType, "", callback.file.getName(), String.valueOf(callback.file.length()), result, "", callback.bean, FileUtil.getFileMD5(callback.file.getAbsolutePath()));
    }

    @Override
    public void onFailed(String errTag, String errInfo) {
        callback.adapter.postFavoritesUi(DialogMaker::dismissProgressDialog);
        callback.adapter.postFavoritesUi(() -> ToastUtils.show(errInfo));
    }
}
