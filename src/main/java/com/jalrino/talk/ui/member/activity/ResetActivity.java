/*
 * Sets a new password with a ticket that the previous step passed in. The account and ticket are
 * read from the intent in initPresenter. The account is shown in tv_user. On a tap, two checks run
 * in order: at least six characters, then both fields equal. Either failure writes a hint into
 * tv_cue and makes no request. On success, resetPassword runs; a failure only toasts, and success
 * closes this screen and opens LoginActivity.
 */
package com.jalrino.talk.ui.member.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalrino.common.utils.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.ui.api.ServerApi;
import com.jalrino.talk.widget.MyToolbar;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nim.uikit.model.ToolBarOptions;

/**
 * 设置新密码: the second step of FindActivity's password reset. FindActivity has checked the phone's
 * SMS code and hands on the phone and the ticket that the check returned; the new password, typed
 * twice, is set with that ticket and the user signs in again.
 */
public class ResetActivity extends BaseActivity {
    @BindView(R.id.iv_head)
    HeadImageView iv_head;
    @BindView(R.id.ed_passeord_new)
    EditText ed_passeord_new;
    @BindView(R.id.ed_passeord_renew)
    EditText ed_passeord_renew;
    @BindView(R.id.bt_resetPsw)
    Button bt_resetPsw;
    @BindView(R.id.myToolbar)
    MyToolbar mToolbar;
    @BindView(R.id.tv_cue)
    TextView tv_cue;
    @BindView(R.id.tv_user)
    TextView tv_user;
    @BindView(R.id.rl_user)
    RelativeLayout rl_user;
    @BindView(R.id.scrollview_psw)
    ScrollView mScrollView;
    @BindView(R.id.ll_content)
    LinearLayout mContent;

    /**
     * Account shown in tv_user and sent as the account of the reset, from the "accid" extra.
     */
    private String accid;
    /**
     * The ticket comes from the "data" extra, which startAction fills from its data argument.
     */
    private String ticket;

    public static void startAction(Activity activity, String accid, String data) {
        Intent intent = new Intent(activity, ResetActivity.class);
        intent.putExtra("accid", accid);
        intent.putExtra("data", data);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_reset_password;
    }

    @Override
    public void initPresenter() {
        accid = getIntent().getStringExtra("accid");
        ticket = getIntent().getStringExtra("data");
    }

    @Override
    public void initView() {
        setToolBar(mToolbar, new ToolBarOptions());
        tv_user.setText(accid);
    }

    @OnClick(R.id.bt_resetPsw)
    public void onClick(View v) {
        // The password is not trimmed, so spaces count toward the length and toward the match.
        String password = ed_passeord_new.getText().toString();
        // "12345" (5 characters) is rejected; "123456" passes to the match check.
        if (password.length() < 6) {
            tv_cue.setText("密码长度过短");
            return;
        }
        // TextUtils.equals compares the String with the Editable's content, so "abc123" and
        // "abc124" fail here even though both lengths pass.
        if (!TextUtils.equals(password, ed_passeord_renew.getText())) {
            tv_cue.setText("两次输入的密码不一致");
            return;
        }
        // Clears any earlier hint before the request is sent.
        tv_cue.setText("");
        ServerApi.resetPassword(this, accid, ticket, password, new ServerApi.ResultCallback<Void>() {
            @Override
            public void onFailed(String errorCode, String message) {
                ToastUtils.showToast(message);
            }

            @Override
            public void onSuccess(Void data) {
                ToastUtils.showToast("重设密码成功，请重新登录");
                // finish runs before startAction, but LoginActivity still opens, so the sign-in
                // screen replaces this one.
                finish();
                LoginActivity.startAction(ResetActivity.this);
            }
        });
    }
}
