/*
 * Adapts a FileTransfer.ProgressListener to an ApiUtils.ResultCallback<Void> whose success and
 * failure handlers do nothing.
 */
package com.jalrino.talk.utils;

import com.jalrino.talk.ui.account.ApiUtils;

class VoidCallbackAdapter implements ApiUtils.ResultCallback<Void> {
    final Object listener;

    VoidCallbackAdapter(Object listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(Void result) {
    }

    @Override
    public void onFailed(String code, String msg) {
    }
}
