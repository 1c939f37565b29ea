/*
 * Confirms the phone of a third-party login by SMS code, then signs in. The intent fields are read
 * once in initPresenter. enrolled picks both the SMS busitype in sendCode and the path in onClick.
 * A bound phone goes through AccountApi.bindPhone. A new phone goes through createAccount, and the
 * msgId it returns is passed to loginWithMsgId. Both login paths end in the shared loggedIn
 * callback.
 */
package com.jalrino.talk.ui.member.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalrino.common.utils.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.ui.account.api.AccountApi;
import com.jalrino.talk.ui.api.ServerApi;
import com.jalrino.talk.utils.PhoneNumberUtils;
import com.jalrino.talk.widget.MyToolbar;
import com.netease.nim.uikit.model.ToolBarOptions;

/**
 * 第三方登录验证手机号: ThirdLoginBindingPhoneActivity's second step. Its intent carries the third-party
 * openid, the phone and the phone's enrollState from UserApi.verifyPhone ("21409": the phone has an
 * account, which the openid is bound to; "21410": a new phone, whose account is made with the openid).
 * The phone's SMS code confirms either, and the screen returns RESULT_LOGIN_SUCCESS once signed in.
 */
public class ThirdLoginVerifyPhoneActivity extends BaseActivity {
    @BindView(R.id.myToolbar)
    MyToolbar mToolbar;
    @BindView(R.id.tv_phone_num)
    TextView tv_phone_num;
    @BindView(R.id.et_verify_code_input)
    EditText et_verify_code_input;
    @BindView(R.id.tv_get_code)
    TextView tv_get_code;
    @BindView(R.id.btn_confirm)
    Button btn_confirm;

    private String mOpenid;
    private String mPhone;
    /**
     * True only when enrollState is exactly "21409". Null, "21410" or any other value is handled
     * as a new phone.
     */
    private boolean enrolled;

    @Override
    public int getLayoutId() {
        return R.layout.activity_third_login_verify_phone;
    }

    @Override
    public void initPresenter() {
        mOpenid = getIntent().getStringExtra("openid");
        mPhone = getIntent().getStringExtra("phone");
        enrolled = TextUtils.equals("21409", getIntent().getStringExtra("enrollState"));
    }

    @Override
    public void initView() {
        setToolBar(mToolbar, new ToolBarOptions());
        // Only the masked form of the number is shown; the full mPhone is what requests send.
        tv_phone_num.setText(PhoneNumberUtils.maskPhone(mPhone));
        // A code is requested as soon as the screen opens; tv_get_code can request another at any
        // time, with no countdown here.
        sendCode();
    }

    @OnClick({R.id.tv_get_code, R.id.btn_confirm})
    public void onClick(View v) {
        if (v.getId() == R.id.tv_get_code) {
            sendCode();
            return;
        }
        // The code is trimmed, so " 1234 " is sent as "1234"; an all-space entry counts as empty.
        String code = et_verify_code_input.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastUtils.show("验证码不能为空");
            return;
        }
        if (enrolled) {
            // The fifth argument is always an empty string; success and failure go to loggedIn
            // like the new-phone path.
            AccountApi.bindPhone(this, mOpenid, mPhone, code, "", loggedIn());
            return;
        }
        ServerApi.createAccount(this, mPhone, code, mOpenid, new ServerApi.ResultCallback<String>() {
            @Override
            public void onSuccess(String msgId) {
                // The new account's msgId from createAccount is the login credential here. The
                // values 1 and "" are always passed.
                ServerApi.loginWithMsgId(ThirdLoginVerifyPhoneActivity.this, mPhone, msgId, 1, "", loggedIn());
            }

            @Override
            public void onFailed(String errorCode, String message) {
                ToastUtils.show(message);
            }
        });
    }

    /** The code of a bound phone is busitype 7, a new phone's 9 (as ThirdLoginBindingPhoneNewActivity asks). */
    private void sendCode() {
        // The busitype is chosen from enrolled: true sends 7, false sends 9.
        ServerApi.sendSmsCode(mPhone, enrolled ? 7 : 9, "", new ServerApi.ResultCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                ToastUtils.show("验证码已发送");
            }

            @Override
            public void onFailed(String errorCode, String message) {
                ToastUtils.show(message);
            }
        });
    }

    /**
     * A new callback is built per request. On success, the screen sets RESULT_LOGIN_SUCCESS and
     * finishes. On failure, it only toasts, so the user can retry with another code.
     */
    private ServerApi.ResultCallback<Void> loggedIn() {
        return new ServerApi.ResultCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                setResult(LoginRegisterActivity.RESULT_LOGIN_SUCCESS);
                finish();
            }

            @Override
            public void onFailed(String errorCode, String message) {
                ToastUtils.show(message);
            }
        };
    }
}
