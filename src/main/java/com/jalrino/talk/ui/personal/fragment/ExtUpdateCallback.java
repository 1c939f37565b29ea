/*
 * Handles the result of saving the Talk number into the user's ext data. When the owning view is
 * still current, success refreshes the user's own info through ChatManager and failure shows the
 * server message.
 */
package com.jalrino.talk.ui.personal.fragment;

import com.selbelia.mpImSdk.Remote.ChatManager;
import com.jalrino.common.util.ToastUtils;
import com.jalrino.talk.ui.account.MinaApi;

class ExtUpdateCallback implements MinaApi.ResultCallback<Void> {
    /**
     * Supplies the fragment, generation and user id that every result is checked against.
     */
    final CxNumberCallback outer;

    ExtUpdateCallback(final CxNumberCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onSuccess(Void obj) {
        if (!outer.fragment.isProfileRequestCurrent(outer.generation, outer.userId)) return;
        ChatManager.Instance().updateMyInfo(new ExtUpdate(this));
    }

    @Override
    public void onFailed(String errno, String strMsg) {
        if (!outer.fragment.isProfileRequestCurrent(outer.generation, outer.userId)) return;
        ToastUtils.showToast(strMsg);
    }
}
