/*
 * Reports the result of a remote call made for one conversation row. On failure it shows the
 * server's message as a toast, or a message resolved from the error code when that text is empty.
 * On success it sends a deletion notice with the conversation id and last message id, then reloads
 * the list.
 */
package com.jalrino.talk.ui.cxim.adapter;

import android.text.TextUtils;

import com.selbelia.mpImSdk.DataBase.Entities.ConversationBean;
import com.selbelia.mpImSdk.Remote.GeneralCallback;
import com.jalrino.common.util.ToastUtils;
import com.jalrino.talk.ui.cxim.ConvDeleteNotifier;
import com.jalrino.talk.utils.ErrorMessageResolver;

class ConvMarkReadCallback implements GeneralCallback {
    final ConvListAdapter.ConvListHolder holder;
    final ConversationBean conversation;

    ConvMarkReadCallback(ConvListAdapter.ConvListHolder holder, ConversationBean conversation) {
        this.holder = holder;
        this.conversation = conversation;
    }

    @Override
    public void onFail(int errorCode, String message) {
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.show(message);
        } else {
            ToastUtils.show(ErrorMessageResolver.from(holder.adapter.activity).messageFor(errorCode));
        }
    }

    @Override
    public void onSuccess() {
        // The notice goes out before the reload, so listeners learn of the change before the list
        // is queried again.
        ConvDeleteNotifier.notifyDeleted(conversation.getConvId(), conversation.getLastMid());
        holder.adapter.conversationListViewModel.reloadConversationList();
    }
}
