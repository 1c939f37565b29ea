/*
 * Resets a forgotten password on one screen. It collects the phone number, SMS code and new
 * password, checks the code with the server, then sends the returned token with the new password.
 * An Rx combineLatest over the three fields shows the phone error label, switches the get-code
 * label, and enables the reset button only when all three pass. Code requests are guarded by
 * smsPending and followed by a 60-second countdown. A reset rejected with code 21408 offers an
 * appeal check, and queryAppealState opens AppealActivity when that succeeds.
 */
package com.jalrino.talk.ui.member.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalrino.common.utils.ToastUtils;
import com.jalrino.common.baseapp.BaseApplication;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.ui.api.ServerApi;
import com.jalrino.talk.utils.PhoneRegionEditor;
import com.jalrino.talk.utils.ViewHelper;
import com.jalrino.talk.widget.ClearEditText;
import com.jalrino.talk.widget.MyToolbar;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.model.ToolBarOptions;

import com.jakewharton.rxbinding.widget.RxTextView;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func3;

public class FindNewActivity extends BaseActivity {
    public static final String TAG = FindNewActivity.class.getSimpleName();
    @BindView(R.id.myToolbar)
    MyToolbar myToolbar;
    @BindView(R.id.et_phone)
    ClearEditText et_phone;
    @BindView(R.id.tv_phone_error)
    TextView tv_phone_error;
    @BindView(R.id.et_msg_code)
    EditText et_msg_code;
    @BindView(R.id.tv_get_phone_code)//获取验证码
    TextView tv_get_phone_code;
    @BindView(R.id.et_password)
    ClearEditText et_password;
    @BindView(R.id.tbEye)
    ToggleButton tbEye;
    @BindView(R.id.bt_reset_password)
    Button bt_reset_password;

    /**
     * The combineLatest callback writes the three input flags. smsPending is true while a code
     * request is in flight, so further clicks are dropped.
     */
    private boolean isMobile;
    private boolean isCode;
    private boolean isPwd;
    private boolean smsPending;
    /**
     * Created first in initView. The validation callback and both click paths ask it for hasInput
     * and getPhone instead of reading the field text.
     */
    private PhoneRegionEditor phoneInput;

    @Override
    public void initView() {
        phoneInput = PhoneRegionEditor.create(this, et_phone);
        setToolBar(myToolbar, new ToolBarOptions());
        //设置按钮不可点击
        ViewHelper.applyButtonBackgroundState(this, bt_reset_password, false);
        ViewHelper.bindPasswordToggle(et_password, tbEye);
        // skip(1) drops the phone field's initial emission, so nothing is validated until the
        // number is first edited.
        Observable phoneChanges = RxTextView.textChanges(et_phone).skip(1);
        Observable codeChanges = RxTextView.textChanges(et_msg_code);
        Observable pwdChanges = RxTextView.textChanges(et_password);
        mRxManager.add(Observable.combineLatest(
                phoneChanges, codeChanges, pwdChanges, new Func3<CharSequence, CharSequence, CharSequence, Boolean>() {
                    @Override
                    public Boolean call(CharSequence phone, CharSequence code, CharSequence password) {
                        // The error shows only when the field holds text that phoneInput does not
                        // accept. An empty field hides the error and leaves the get-code label
                        // enabled; the click handler then relies on hasInput to refuse the
                        // request.
                        if (!phoneInput.hasInput() && phone.length() > 0) {
                            tv_phone_error.setVisibility(View.VISIBLE);
                            tv_get_phone_code.setEnabled(false);
                        } else {
                            tv_phone_error.setVisibility(View.GONE);
                            tv_get_phone_code.setEnabled(true);
                        }
                        isMobile = phoneInput.hasInput();
                        isCode = !TextUtils.isEmpty(code);
                        isPwd = !TextUtils.isEmpty(password);
                        return isMobile && isCode && isPwd;
                    }
                }).subscribe(
                new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        ViewHelper.applyButtonBackgroundState(FindNewActivity.this, bt_reset_password, aBoolean);
                    }

                }));
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_find_password_new;
    }

    @OnClick({R.id.tv_get_phone_code, R.id.bt_reset_password})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_get_phone_code: {
                // smsPending blocks a second request before the first one answers, and the label
                // is also disabled for that time. Failure re-enables the label and shows the
                // server message. Success hands the label to the countdown, whose ticks keep it
                // disabled.
                if (smsPending) { return; }
                if (!phoneInput.hasInput()) {
                    ToastUtils.showToast("请输入正确的手机号");
                    return;
                }
                smsPending = true;
                tv_get_phone_code.setEnabled(false);
                ServerApi.requestSmsCode(phoneInput.getPhone(), 4, "", new ServerApi.ResultCallback<Void>() {
                    @Override
                    public void onFailed(String errorCode, String message) {
                        smsPending = false;
                        tv_get_phone_code.setEnabled(true);
                        ToastUtils.showToast(message);
                    }

                    @Override
                    public void onSuccess(Void data) {
                        smsPending = false;
                        ToastUtils.showToast("验证码发送成功");
                        if (timer != null) {
                            timer.start();
                        }
                    }
                });
            }
            break;

            case R.id.bt_reset_password: //验证手机号码和验证码，成功后重设密码
            {
                // The password must be at least 6 characters, while the code is checked only by
                // the server. The progress dialog stays up across both requests. The code check's
                // success path does not dismiss it because the reset call follows; each final
                // callback dismisses it.
                String phone = phoneInput.getPhone();
                if (phone.isEmpty()) {
                    ToastUtils.showToast("请输入正确的手机号");
                    return;
                }

                if (et_password.getText().toString().length() < 6) {
                    ToastUtils.showToast("密码长度过短");
                    return;
                }

                DialogMaker.showProgressDialog(this, "加载中...", true);
                ServerApi.checkSmsCode(phone, 4, et_msg_code.getText().toString().trim(), new ServerApi.ResultCallback<String>() {
                    @Override
                    public void onFailed(String errorCode, String message) {
                        DialogMaker.dismissProgressDialog();
                        ToastUtils.showToast(message);
                    }

                    @Override
                    public void onSuccess(String data) {
                        // data, the string returned by the code check, is sent with the phone
                        // number and new password. On success the screen closes and LoginActivity
                        // opens. Error code 21408 alone gets a dialog whose second button starts
                        // the appeal check; any other error gets a toast.
                        ServerApi.resetPassword(FindNewActivity.this, phone, data, et_password.getText().toString(), new ServerApi.ResultCallback<Void>() {
                            @Override
                            public void onFailed(String errorCode, String message) {
                                DialogMaker.dismissProgressDialog();
                                if (TextUtils.equals(errorCode, "21408")) {
                                    showHintDialog("提示", message, "取消", null, "发起申诉", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            queryAppealState(phone);
                                        }
                                    });
                                } else {
                                    ToastUtils.showToast(message);
                                }
                            }

                            @Override
                            public void onSuccess(Void data) {
                                DialogMaker.dismissProgressDialog();
                                ToastUtils.showToast("重设密码成功，请重新登录");
                                finish();
                                LoginActivity.startAction(FindNewActivity.this);
                            }
                        });
                    }
                });
            }
            break;
        }
    }


    /**
     * Counts 60 s in 1 s ticks, so 42700 ms left shows "42秒后可重发". On expiry the label is
     * re-enabled unconditionally, not from the phone's validity.
     */
    private CountDownTimer timer = new CountDownTimer(60 * 1000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            if (tv_get_phone_code != null) {
                tv_get_phone_code.setEnabled(false);
                tv_get_phone_code.setTextColor(ContextCompat.getColor(BaseApplication.getAppContext(), R.color.bt_default));
                tv_get_phone_code.setText(millisUntilFinished / 1000 + "秒后可重发");
            }
        }

        @Override
        public void onFinish() {
            if (tv_get_phone_code != null) {
                tv_get_phone_code.setEnabled(true);
                tv_get_phone_code.setTextColor(ContextCompat.getColor(BaseApplication.getAppContext(), R.color.bt_change));
                tv_get_phone_code.setText("获取验证码");
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops ticks from reaching views after the activity is destroyed.
        if (timer != null) {
            timer.cancel();
        }
    }


    /**
     * Asks the server for the account's appeal state behind a progress dialog. Success opens
     * AppealActivity with the account under the key "kAccount". Error code "400" shows a hint
     * dialog with the server message and a single confirm button; any other error shows a plain
     * message.
     */
    final void queryAppealState(final String mAccount) {
        DialogMaker.showProgressDialog(this, "加载中...", false);
        ServerApi.queryAppealState(mAccount, new ServerApi.ResultCallback<Void>() {
            @Override
            public void onFailed(String errorCode, String message) {
                DialogMaker.dismissProgressDialog();
                if (TextUtils.equals("400", errorCode)) {
                    showHintDialog("提示", message, "", null, "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                           dismiss();
                        }
                    });
                } else {
                    ToastUtils.showText(message);
                }
            }

            @Override
            public void onSuccess(Void data) {
                DialogMaker.dismissProgressDialog();

                Bundle b = new Bundle();
                b.putString("kAccount", mAccount);
                startActivity(AppealActivity.class, b);
            }
        });


    }
}
