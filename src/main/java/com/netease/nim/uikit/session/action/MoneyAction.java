/*
 * Starts the red-packet flow from the chat input panel, gated on the user's real-name
 * authentication state. Unauthenticated users get a confirm dialog that can open the
 * authentication screen. In a one-to-one chat (ConvType 0) the red-packet screen opens at once
 * with a member total of 0. In a group chat (ConvType 1) the group info is fetched first, and the
 * screen opens with the group's member_total from the callback. The isSingle flag is rewritten on
 * each click according to the branch taken.
 */
package com.netease.nim.uikit.session.action;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selbelia.mpImSdk.DataBase.Entities.GroupDB;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.selbelia.mpImSdk.Remote.GetGroupInfoWithMemberTotalCallBack;
import com.jalrino.talk.ui.account.AppPrefs;
import com.jalrino.talk.ui.cxim.conversation.fragment.ConversationFragment;
import com.jalrino.talk.ui.personal.activity.CxAuthenticationStateActivity;
import com.jalrino.talk.ui.redpacket.activity.MergedSendRedPacketActivity;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.session.actions.BaseAction;

import java.lang.reflect.Field;

public class MoneyAction extends BaseAction {
    private static final long serialVersionUID = -2954462050994221162L;
    /**
     * Passed through unchanged to the red-packet screen.
     */
    private boolean mNewest;

    /**
     * Reset to true after a one-to-one launch and set to false after a group request. Other
     * ConvType values leave it unchanged.
     */
    private boolean isSingle = true;

    private String TAG = "xjxjxj";
    private Fragment mfragment;

    public MoneyAction(boolean mNewest, Fragment fragment) {
        super(R.drawable.icon_chat_money_new, R.string.input_panel_money);
        this.mNewest = mNewest;
        mfragment = fragment;
    }

    @Override
    public void onClick() {
        // Any auth state other than the exact string "1", including null, sends the user to the
        // authentication prompt, and no red packet is started.
        if (!TextUtils.equals("1", AppPrefs.getUserAuthState())) {
            skipToAuth();
            return;
        }
        if (((ConversationFragment) mfragment).ConvType == 0) {
            MergedSendRedPacketActivity.startActivity(mfragment.getActivity(), ((ConversationFragment) mfragment).target, isSingle, 0, mNewest);
            isSingle = true;
        } else if (((ConversationFragment) mfragment).ConvType == 1) {
            // The callback reads isSingle and the fragment when it fires, not at click time. If
            // the fetch fails, the error is only logged and nothing opens.
            ChatManager.Instance().getGroupInfo(true, ((ConversationFragment) mfragment).target, new GetGroupInfoWithMemberTotalCallBack() {
                @Override
                public void onFail(int code, String message) {
                    Log.e(TAG, "onFail: 查询数据库群人数失败，code：" + code + ",messages:" + message);
                }

                @Override
                public void onSuccess(GroupDB data, int code) {
                    MergedSendRedPacketActivity.startActivity(mfragment.getActivity(), ((ConversationFragment) mfragment).target, isSingle, data.member_total, mNewest);
                }
            });
            isSingle = false;
        }
    }

    /**
     * Returns quietly when the fragment is missing or detached, since the dialog needs a live
     * activity.
     */
    private void skipToAuth() {
        if (mfragment == null || mfragment.getActivity() == null) {
            return;
        }
        AlertDialog mAlertDialog = new AlertDialog.Builder(mfragment.getActivity())
                .setTitle("提示")
                .setMessage("为了您的资金安全，请先完成实名认证")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CxAuthenticationStateActivity.startActivity(mfragment.getActivity(), 0, false);
                    }
                })
                .create();
        // The dialog can only be closed through its buttons. Cancel does nothing, and Confirm
        // opens the authentication screen.
        mAlertDialog.setCanceledOnTouchOutside(false);
        mAlertDialog.show();
        // 使用反射用于修改字体颜色
        try {
            // The message text color is set by reaching into AlertDialog's private mAlert and then
            // its mMessageView. A missing field or denied access is printed and ignored, and the
            // dialog stays with its default color.
            Field field = AlertDialog.class.getDeclaredField("mAlert");
            field.setAccessible(true);
            // 获得mAlert变量的值
            Object alert = field.get(mAlertDialog);
            field = alert.getClass().getDeclaredField("mMessageView");
            field.setAccessible(true);
            // 获得mMessageView变量的值
            TextView mMessageView = (TextView) field.get(alert);
            mMessageView.setTextColor(mfragment.getActivity().getResources().getColor(R.color.im_text_secondary));
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        // getButton only returns the buttons once the dialog has been shown, so the colors are set
        // after show().
        mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(mfragment.getResources().getColor(im.mina.chat.R.color.defualt_color));
        mAlertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(mfragment.getResources().getColor(R.color.im_text_secondary));
    }

}
