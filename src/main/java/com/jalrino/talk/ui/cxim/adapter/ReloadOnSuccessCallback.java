/*
 * Callback for a conversation action. On failure it toasts the server tips or, if those are empty,
 * a message looked up from the error code. On success it runs the caller's action and then reloads
 * the conversation list through the view model.
 */
package com.jalrino.talk.ui.cxim.adapter;

import android.text.TextUtils;

import com.selbelia.mpImSdk.Remote.GeneralCallback;
import com.jalrino.common.util.ToastUtils;
import com.jalrino.talk.utils.ErrorMessageHelper;

class ReloadOnSuccessCallback implements GeneralCallback {
    final ConvListAdapter.ConversationActionHandler handler;
    final Runnable successAction;

    ReloadOnSuccessCallback(ConvListAdapter.ConversationActionHandler handler, Runnable successAction) {
        this.handler = handler;
        this.successAction = successAction;
    }

    @Override
    public void onFail(int errCode, String tips) {
        if (!TextUtils.isEmpty(tips)) {
            ToastUtils.show(tips);
        } else {
            // The error lookup uses the activity reached through the enclosing handler's outer
            // adapter.
            ToastUtils.show(ErrorMessageHelper.getInstance(handler.adapter.activity).getErrorMessage(errCode));
        }
    }

    @Override
    public void onSuccess() {
        // Runs before the reload, so the reload starts only after the caller's action has
        // finished.
        successAction.run();
        handler.adapter.conversationListViewModel.reloadConversationList();
    }
}
