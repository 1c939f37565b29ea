/*
 * Settings screen that sends its rows to web pages for the privacy policy and user agreement, to
 * the font size screen and to the about screen, and that offers to clear all chat history. Row
 * listeners are wired in initView after the toolbar is set up. Clearing asks for confirmation, and
 * only the positive button deletes conversations and messages.
 */
package com.jalrino.talk.ui.personal.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;

import com.selbelia.mpImSdk.Remote.ChatManager;
import com.jalrino.common.util.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.ui.x5.X5WebViewActivity;
import com.netease.nim.uikit.model.ToolBarOptions;

import java.lang.reflect.Field;

/**
 * 全局设置
 */
public class GlobalActivity extends BaseActivity {

    @BindView(im.mina.chat.R.id.mToolbar)
    Toolbar mToolbar;
    @BindView(R.id.rel_font_size)
    RelativeLayout rel_font_size;

    @BindView(R.id.btn_exit)
    Button btnExit;

    @BindView(R.id.rel_privacy_policy)
    RelativeLayout rel_privacy_policy;

    @Override
    public int getLayoutId() {
        return R.layout.activity_global;
    }

    /**
     * Clicking function
     */
    private void initClick() {
        rel_privacy_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(GlobalActivity.this, X5WebViewActivity.class);
                intent.putExtra("title", "隐私政策");
                intent.putExtra("url", "https://app.example/privacy.html");
                startActivity(intent);
            }
        });

        rel_font_size.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(GlobalActivity.this, FontSizeActivity.class));
            }
        });
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void initView() {
        setToolBar(mToolbar, new ToolBarOptions());
        initClick();
        findViewById(R.id.rel_about_mina).setOnClickListener(view ->
                startActivity(new Intent(GlobalActivity.this, AboutActivity.class)));
    }

    /**
     * Takes a View so it can serve as a click handler; the dialog cannot be dismissed by touching
     * outside it, and the cancel button does nothing beyond closing it.
     */
    public void onClearAllSession(View view) {
        AlertDialog alertdialog = new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("确定清空所有聊天记录？")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setPositiveButton("清空", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes all conversations, then all messages, through the ChatManager
                        // singleton, and reports success without checking any result.
                        ChatManager.Instance().deleteAllConv();
                        ChatManager.Instance().deleteAllMessage();
                        ToastUtils.show("清空成功");
                    }
                }).create();
        alertdialog.setCanceledOnTouchOutside(false);
        // Styling comes after show() because the dialog builds its message view and buttons only
        // once it is shown; before that getButton returns null.
        alertdialog.show();
        // Reaches the dialog's private mAlert controller and its mMessageView through reflection
        // to recolor the message text; if either field is absent, the exception is printed and the
        // default color stays.
        try {
            Field mAlert = AlertDialog.class.getDeclaredField("mAlert");
            mAlert.setAccessible(true);
            Object mAlertController = mAlert.get(alertdialog);
            Field mMessage = mAlertController.getClass().getDeclaredField("mMessageView");
            mMessage.setAccessible(true);
            TextView mMessageView = (TextView) mMessage.get(mAlertController);

            mMessageView.setTextColor(getResources().getColor(R.color.im_text_secondary));   //文字颜色
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        // Positive action in the primary color and cancel in the secondary color.
        Button btnPositive = alertdialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE);
        btnPositive.setTextColor(getResources().getColor(R.color.im_primary));
        Button btnNegative = alertdialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE);
        btnNegative.setTextColor(getResources().getColor(R.color.im_text_secondary));
    }

    /**
     * Opens the in-app web view with a title and a URL passed as extras, the same way as the
     * privacy policy row.
     */
    public void onUserAgreement(View v) {
        Intent intent = new Intent(GlobalActivity.this, X5WebViewActivity.class);
        intent.putExtra("title", "用户协议");
        intent.putExtra("url", "https://app.example/EULA.html");
        startActivity(intent);
    }
}
