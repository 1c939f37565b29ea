/*
 * Adapts a FileTransfer.ProgressListener to an ApiUtils.ResultCallback<Void> whose success and
 * failure handlers do nothing.
 */
package com.jalrino.talk.utils;

import com.jalrino.talk.ui.account.ApiUtils;

class VoidCallbackAdapter implements ApiUtils.ResultCallback<Void> {
    final FileTransfer.ProgressListener listener;

    VoidCallbackAdapter(FileTransfer.ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(Void result) {
    }

    @Override
    public void onFailed(String code, String msg) {
    }
}
