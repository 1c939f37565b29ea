/*
 * Reports a server request's outcome by toast: a fixed confirmation string on success, and the
 * server-supplied msg unchanged on failure.
 */
package com.jalrino.talk.ui.cxim.viewholder;

import com.jalrino.common.util.ToastUtils;
import com.jalrino.talk.ui.api.ServerApi;

class MarkEssenceCallback implements ServerApi.ResultCallback<String> {
    final TextMessageContentViewHolder holder;

    MarkEssenceCallback(TextMessageContentViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onSuccess(String model) {
        ToastUtils.show("已标记为精华");
    }

    @Override
    public void onFailed(String code, String msg) {
        ToastUtils.show(msg);
    }
}
