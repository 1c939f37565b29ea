/*
 * Checks the server's real-name result before a group ownership transfer and, if the check passes,
 * asks the chat SDK to make the given member owner of the activity's team. The result carries
 * three lists. A non-empty pass list starts the transfer, and non-empty fail or ban lists each
 * show their own toast, so one result can produce more than one message. After a successful
 * transfer, both the conversation screen and the member manager activity are closed.
 */
package com.jalrino.talk.ui.redpacket.activity;

import android.text.TextUtils;

import com.selbelia.mpImSdk.Remote.ChatManager;
import com.selbelia.mpImSdk.Remote.GeneralCallback;
import com.jalrino.common.utils.ToastUtils;
import com.jalrino.common.baseapp.AppManager;
import com.jalrino.talk.bean.TribeCheckRealAuthBean;
import com.jalrino.talk.ui.api.ServerApi;
import com.jalrino.talk.ui.cxim.bean.TeamMemberBeanNew;
import com.jalrino.talk.ui.cxim.conversation.activity.ConversationActivity;
import com.jalrino.talk.utils.ErrorMessageResolver;

import java.util.List;

class OwnerTransferCallback implements ServerApi.ResultCallback<TribeCheckRealAuthBean> {
    final TeamMemberManagerActivity activity;
    final TeamMemberBeanNew member;

    OwnerTransferCallback(TeamMemberManagerActivity activity, TeamMemberBeanNew tmbn) {
        this.activity = activity;
        this.member = tmbn;
    }

    @Override
    public void onSuccess(TribeCheckRealAuthBean bean) {
        // The result data and all three lists are read without null checks, so the response must
        // supply each of them.
        List<String> pass = bean.getResultData().getPass();
        List<String> fail = bean.getResultData().getFail();
        List<String> ban = bean.getResultData().getBan();

        if (pass.size() != 0) {
            ChatManager.Instance().TransferOwner(activity.teamId, member.getContactEntity().getFriend_uid(), new GeneralCallback() {
                @Override
                public void onFail(int code, String errorMsg) {
                    // The server's message is preferred; a null or empty one falls back to a text
                    // looked up by the numeric code.
                    if (!TextUtils.isEmpty(errorMsg))
                        ToastUtils.show(errorMsg);
                    else
                        ToastUtils.show(ErrorMessageResolver.getInstance(activity).getMessage(code));
                }

                @Override
                public void onSuccess() {
                    ToastUtils.show("\"" + member.getContactEntity().getDisplay_name() + "\"已成为新群主");
                    AppManager.getInstance().finishActivity(ConversationActivity.class);
                    activity.finish();
                }
            });
        }
        if (fail.size() != 0)
            ToastUtils.show("该用户账号状态不可用，无法转让");
        if (ban.size() != 0)
            ToastUtils.show("该账号不可用或已被系统封禁");
    }

    @Override
    public void onFailed(String code, String errorMsg) {
        ToastUtils.show(errorMsg);
    }
}
