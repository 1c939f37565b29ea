/*
 * Screen where the user types a six-digit code sent to a stored phone number. initView disables
 * the confirm button, then sets a code-field check that enables it only at six characters, and
 * sets up click handling for the confirm button and the get-code view. It ends by tapping the
 * get-code view itself, so getCode runs once on open. getCode asks AccountApi to send a code and
 * starts a CodeCountDown on that same view only on success. Subscriptions go into mRxManager.
 */
package com.jalrino.talk.ui.llbalancewallet.activity;

import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;

import com.jakewharton.rxbinding.view.RxView;
import com.jalrino.common.utils.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.ui.account.AccountApi;
import com.jalrino.talk.ui.account.AppPrefs;
import com.jalrino.talk.utils.CodeCountDown;
import com.jalrino.talk.utils.ViewUtils;
import com.jalrino.talk.widget.ClearEditText;
import com.jalrino.talk.widget.MyToolbar;
import com.netease.nim.uikit.model.ToolBarOptions;

import com.jakewharton.rxbinding.widget.RxTextView;

import java.util.concurrent.TimeUnit;

import rx.functions.Action1;
import rx.functions.Func1;

public class LlVerifyPhoneActivity extends BaseActivity {

    @BindView(R.id.myToolbar)
    MyToolbar mToolbar;
    @BindView(R.id.btn_confirm)
    Button btnConfirm;
    @BindView(R.id.cet_code)
    ClearEditText cet_code;
    @BindView(R.id.tv_phone_hint)
    TextView tv_phone_hint;
    @BindView(R.id.txt_hint)
    TextView txt_hint;
    @BindView(R.id.tv_get_code)
    TextView tv_getcode;
    private String phone;

    @Override
    public int getLayoutId() {
        return R.layout.activity_ll_verify_phone;
    }

    @Override
    public void initView() {
        setToolBar(mToolbar, new ToolBarOptions());
        // Starts disabled because the code field starts empty; monitorEdit decides from here on.
        ViewUtils.setButtonEnabled(btnConfirm, false);

        monitorEdit();
        okOnClick();
    }

    @Override
    public void initPresenter() {
        phone = AppPrefs.getPhone();
    }

    /**
     * 监听验证码输入框
     */
    private void monitorEdit() {
        mRxManager.add(RxTextView.textChanges(cet_code).skip(1)
                .map(new Func1<CharSequence, Boolean>() {
                    @Override
                    public Boolean call(CharSequence charSequence) {
                        // True only for exactly six characters: "12345" gives false and keeps
                        // confirm disabled, "123456" gives true, and a seventh character disables
                        // it again.
                        return !TextUtils.isEmpty(charSequence) && charSequence.toString().length() == 6;
                    }
                })
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        ViewUtils.setButtonEnabled(btnConfirm, aBoolean);
                    }
                }));
    }

    /**
     * 点击完成按钮
     */
    private void okOnClick() {
        mRxManager.add(RxView.clicks(btnConfirm)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void s) {
                        // confirm click does nothing here
                    }
                }));
        mRxManager.add(RxView.clicks(tv_getcode)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void s) {
                        getCode();
                    }
                }));
        // Comes after the tv_getcode click handling is added, so this simulated tap requests a
        // code as soon as the screen opens.
        if (tv_getcode != null)
            tv_getcode.performClick();
    }

    public void getCode() {
        if (txt_hint != null)
            txt_hint.setText("");
        if (cet_code != null)
            cet_code.clearComposingText();
        // No number means nothing is sent: the user gets a retry toast and the countdown never
        // starts.
        if (android.text.TextUtils.isEmpty(phone)) {
            ToastUtils.show("获取手机号失败，请稍候重试");
            return;
        }
        AccountApi.sendVerifyCode(this, phone, "5", "", new AccountApi.ResultCallback<Void>() {
            @Override
            public void onSuccess(Void v) {
                setCountDown();
            }

            @Override
            public void onFailed(String errno, String errMsg) {
                ToastUtils.show(errMsg);
            }
        });
    }

    public void setCountDown() {
        // 60 * 1000 ms total with a 1000 ms step, run on the same view the user taps to request a
        // code.
        new CodeCountDown(tv_getcode, 60 * 1000, 1000, this).start();
    }
}
