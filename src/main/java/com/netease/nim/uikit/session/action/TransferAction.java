/*
 * Opens the transfer screen for the current conversation from the chat input panel, but only for
 * users whose auth state is "1". Other users get a confirm dialog that leads to the authentication
 * screen. The conversation's target is passed to the transfer screen as the "mSessionID" extra.
 */
package com.netease.nim.uikit.session.action;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalrino.talk.ui.account.AppPrefs;
import com.jalrino.talk.ui.cxim.conversation.fragment.ConversationFragment;
import com.jalrino.talk.ui.personal.activity.CxAuthenticationStateActivity;
import com.jalrino.talk.ui.transfer.activity.TransferActivity;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.session.actions.BaseAction;

import java.lang.reflect.Field;

public class TransferAction extends BaseAction {
    private  Fragment mfragment;

    public TransferAction(Fragment fragment) {
        super(R.drawable.icon_transfer_new, R.string.transfer);
        mfragment= fragment;
    }

    @Override
    public void onClick() {
        // Null or any value other than "1" counts as unauthenticated, and the transfer screen is
        // not opened.
        if (!TextUtils.equals("1", AppPrefs.getUserAuthState())) {
            skipToAuth();
            return;
        }
         // The fragment must be a ConversationFragment with a live activity, since the cast reads
         // target and getActivity() starts the screen.
         if (mfragment != null) {
            Intent intent = new Intent(mfragment.getActivity(), TransferActivity.class);
            intent.putExtra("mSessionID",  ((ConversationFragment) mfragment).target);
            mfragment.getActivity().startActivity(intent);
        }
    }

    private void skipToAuth() {
        // A detached fragment has no activity to host the dialog, so the prompt is skipped.
        if (mfragment.getActivity() == null) {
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
        // The prompt can only be left through its buttons. Cancel just closes it, and Confirm
        // opens the authentication screen.
        mAlertDialog.setCanceledOnTouchOutside(false);
        mAlertDialog.show();
        // 使用反射用于修改字体颜色
        try {
            // Recolors the message through AlertDialog's private mAlert.mMessageView fields. If
            // the field lookup or access fails, the stack trace is printed and the dialog keeps
            // its default message color.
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

        // This runs after show(), because until then getButton has no buttons to return. Confirm
        // takes the default color, and Cancel takes the secondary text color.
        mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(mfragment.getResources().getColor(im.mina.chat.R.color.defualt_color));
        mAlertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(mfragment.getResources().getColor(R.color.im_text_secondary));
    }
}
