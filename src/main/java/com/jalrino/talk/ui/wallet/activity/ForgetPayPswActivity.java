/*
 * Resets the payment password in two server steps. sendCode asks for an SMS code to the phone
 * stored in AppPrefs. submit checks the entered code and new password locally, verifies the code
 * with MinaApi, and only after that passes the returned message id with the new password to
 * WalletApi.resetPayPwd. One progress dialog spans both requests and is dismissed by the callback
 * that ends the chain.
 */
package com.jalrino.talk.ui.wallet.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.jalrino.common.utils.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.ui.account.ApiUtils;
import com.jalrino.talk.ui.account.AppPrefs;
import com.jalrino.talk.ui.account.MinaApi;
import com.jalrino.talk.ui.account.UserSession;
import com.jalrino.talk.ui.wallet.api2.WalletApi;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.model.ToolBarOptions;

/**
 * 找回支付密码：向绑定手机发验证码，校验后用得到的凭证重设支付密码（/user/forgetPayPwd）。
 */
public class ForgetPayPswActivity extends BaseActivity {

    /** 短信业务类型：找回密码（与修改登录密码页相同） */
    private static final int SMS_TYPE_RESET = 4;

    private EditText edtCode;
    private EditText edtPsd;
    private EditText edtPsdAgain;
    /**
     * Read once in initPresenter; when it is empty, the send-code button does nothing and the
     * phone label is blank.
     */
    private String phone;

    @Override
    public int getLayoutId() {
        return R.layout.wallet_activity_forget_pay_psw;
    }

    @Override
    public void initPresenter() {
        phone = AppPrefs.getPhone();
    }

    @Override
    public void initView() {
        ToolBarOptions options = new ToolBarOptions();
        options.titleId = R.string.wallet_title_forget_pay_psw;
        setToolBar((Toolbar) findViewById(R.id.wallet_toolbar), options);
        ((TextView) findViewById(R.id.wallet_txt_phone)).setText(phone == null ? "" : phone);
        edtCode = findViewById(R.id.wallet_edt_code);
        edtPsd = findViewById(R.id.wallet_edt_psd);
        edtPsdAgain = findViewById(R.id.wallet_edt_psd_again);
        findViewById(R.id.wallet_btn_send_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
        findViewById(R.id.wallet_btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void sendCode() {
        // No stored phone means no request and no message.
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        MinaApi.sendSmsCode(phone, SMS_TYPE_RESET, "", new MinaApi.ResultCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                ToastUtils.show(getString(R.string.wallet_sms_code_sent, phone));
            }

            @Override
            public void onFailed(String code, String msg) {
                // Failures without a message are silent.
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.show(msg);
                }
            }
        });
    }

    private void submit() {
        String code = edtCode.getText().toString().trim();
        // Declared final because the nested callback reads it after submit has returned.
        final String password = edtPsd.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastUtils.show(getString(R.string.wallet_sms_code_empty));
            return;
        }
        // Same six-digit rule as SetPayPsdActivity, so both screens accept the same passwords.
        if (!SetPayPsdActivity.isPayPassword(password)) {
            ToastUtils.show(getString(R.string.wallet_pay_psd_invalid));
            return;
        }
        // The confirmation is compared after the same trim, so surrounding spaces do not cause a
        // mismatch.
        if (!TextUtils.equals(password, edtPsdAgain.getText().toString().trim())) {
            ToastUtils.show(getString(R.string.wallet_pay_psd_mismatch));
            return;
        }
        // Not dismissed when code verification succeeds; it stays up through the reset request and
        // closes in that request's callbacks.
        DialogMaker.showProgressDialog(this, "", false);
        MinaApi.verifySmsCode(phone, SMS_TYPE_RESET, code, new MinaApi.ResultCallback<String>() {
            @Override
            public void onSuccess(String msgId) {
                // The msgId from verification is what links this reset to the SMS check; user id,
                // account and token come from the stored session.
                WalletApi.resetPayPwd(AppPrefs.getUserId(), msgId, password, UserSession.getAccount(), UserSession.getUserToken(),
                        new ApiUtils.ResultCallback<Void>() {
                            @Override
                            public void onSuccess(Void data) {
                                DialogMaker.dismissProgressDialog();
                                // Records that a payment password exists, the same "true" flag
                                // SetPayPsdActivity writes after creating one.
                                AppPrefs.setPayPwdSet("true");
                                finish();
                            }

                            @Override
                            public void onFailed(String code, String msg) {
                                DialogMaker.dismissProgressDialog();
                                if (!TextUtils.isEmpty(msg)) {
                                    ToastUtils.show(msg);
                                }
                            }
                        });
            }

            @Override
            public void onFailed(String code, String msg) {
                // A failed code check ends the chain here, so resetPayPwd is never called.
                DialogMaker.dismissProgressDialog();
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.show(msg);
                }
            }
        });
    }
}
