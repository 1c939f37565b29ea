/*
 * Handles the result of marking a message as highlighted. It shows a confirmation on success or
 * the server message on failure. Both toasts appear only if the holder's messageActionScope
 * supplier for that message still returns true when the result arrives. The adapter, holder and
 * message are captured when the callback is created.
 */
package com.jalrino.talk.ui.cxim.adapter;

import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;
import com.jalrino.common.util.ToastUtils;
import com.jalrino.talk.ui.account.ApiUtils;
import com.jalrino.talk.ui.cxim.viewholder.NormalMessageContentViewHolder;

class MarkHighlightCallback implements ApiUtils.ResultCallback<String> {
    final Object adapter;
    final NormalMessageContentViewHolder holder;
    final QueryMessageBean message;

    MarkHighlightCallback(Object adapter, NormalMessageContentViewHolder holder,
                          QueryMessageBean message) {
        this.adapter = adapter;
        this.holder = holder;
        this.message = message;
    }

    @Override
    public void onSuccess(String result) {
        if (holder.messageActionScope(message).getAsBoolean()) {
            ToastUtils.show("已标记为精华");
        }
    }

    @Override
    public void onFailed(String code, String msg) {
        if (holder.messageActionScope(message).getAsBoolean()) {
            // The server message is shown as received; an empty message is not replaced here.
            ToastUtils.show(msg);
        }
    }
}
