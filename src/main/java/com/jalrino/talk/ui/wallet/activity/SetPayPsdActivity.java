/*
 * Creates the payment password: submit checks both fields with isPayPassword and for equality,
 * then sends the password with the session's accid, account and token to WalletApi.setPayPassword;
 * success stores the flag in AppPrefs and closes the screen.
 */
package com.jalrino.talk.ui.wallet.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.jalrino.common.utils.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.ui.account.ApiUtils;
import com.jalrino.talk.ui.account.AppPrefs;
import com.jalrino.talk.ui.account.UserSession;
import com.jalrino.talk.ui.wallet.api2.WalletApi;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.model.ToolBarOptions;

/**
 * 设置支付密码：两次输入相同的6位数字后提交（/user/createPayPwd），成功后记下已设置并关闭。
 */
public class SetPayPsdActivity extends BaseActivity {

    private EditText edtPsd;
    private EditText edtPsdAgain;

    @Override
    public int getLayoutId() {
        return R.layout.wallet_activity_set_pay_psd;
    }

    @Override
    public void initPresenter() {
    }

    @Override
    public void initView() {
        ToolBarOptions options = new ToolBarOptions();
        options.titleId = R.string.wallet_title_set_pay_psd;
        setToolBar((Toolbar) findViewById(R.id.wallet_toolbar), options);
        edtPsd = findViewById(R.id.wallet_edt_psd);
        edtPsdAgain = findViewById(R.id.wallet_edt_psd_again);
        findViewById(R.id.wallet_btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * Exactly six ASCII digits and nothing else: "123456" passes, while "12345", "1234567",
     * "12a456" and null fail. ForgetPayPswActivity uses the same check.
     */
    static boolean isPayPassword(String password) {
        return password != null && password.matches("\\d{6}");
    }

    private void submit() {
        // Both fields are trimmed, so spaces typed around the digits are ignored.
        String password = edtPsd.getText().toString().trim();
        String again = edtPsdAgain.getText().toString().trim();
        if (!isPayPassword(password)) {
            ToastUtils.show(getString(R.string.wallet_pay_psd_invalid));
            return;
        }
        if (!TextUtils.equals(password, again)) {
            ToastUtils.show(getString(R.string.wallet_pay_psd_mismatch));
            return;
        }
        DialogMaker.showProgressDialog(this, "", false);
        WalletApi.setPayPassword(UserSession.getAccid(), password, UserSession.getAccount(), UserSession.getUserToken(),
                new ApiUtils.ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void data) {
                        DialogMaker.dismissProgressDialog();
                        // Stored as the string "true", the same value ForgetPayPswActivity writes.
                        AppPrefs.setPayPwdSet("true");
                        finish();
                    }

                    @Override
                    public void onFailed(String code, String msg) {
                        DialogMaker.dismissProgressDialog();
                        // Falls back to the error code when the server sends no message.
                        ToastUtils.show(TextUtils.isEmpty(msg) ? code : msg);
                    }
                });
    }
}
