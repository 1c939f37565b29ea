/*
 * Lets a user who arrived through a third-party login bind a phone number. initPresenter() reads
 * the optional openid and access_token extras. initView() watches the phone field, and for each
 * edit that PhoneRegionEditor reports as input it asks AccountApi for the number's register state.
 * It stores that state in mPhoneRegister and shows an image captcha when the state is "21410". The
 * next-step click checks the number, the stored state and the captcha, calls
 * ServerApi.checkCaptcha, then opens GetVerifyPhoneActivity for a result. That result is handed
 * back unchanged and this screen closes, while smsPending blocks repeat submits in the meantime.
 */
package com.jalrino.talk.ui.member.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.jalrino.common.utils.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.ui.api.ServerApi;
import com.jalrino.talk.ui.account.api.AccountApi;
import com.jalrino.talk.ui.member.bean.CaptchaResponse;
import com.jalrino.talk.utils.PhoneRegionEditor;
import com.jalrino.talk.utils.ViewHelper;
import com.jalrino.talk.widget.ClearEditText;
import com.jalrino.talk.widget.MyToolbar;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.glide.ImageLoaderUtils;
import com.netease.nim.uikit.model.ToolBarOptions;

import rx.Observable;

public class ThirdLoginBindingPhoneNewActivity extends BaseActivity {
    public static final String TAG = ThirdLoginBindingPhoneNewActivity.class.getSimpleName();
    /**
     * Matched in onActivityResult to recognise the answer from GetVerifyPhoneActivity.
     */
    public static final int REQUEST_VERIFY_PHONE = 0x1001;
    @BindView(im.mina.chat.R.id.mToolbar)
    MyToolbar mToolbar;
    @BindView(R.id.ed_phone)
    ClearEditText ed_phone;
    @BindView(R.id.tv_phone_error)
    TextView tv_phone_error;
    @BindView(R.id.cl_captcha)
    ConstraintLayout cl_captcha;
    @BindView(R.id.ed_captcha)
    EditText ed_captcha;
    @BindView(R.id.iv_captcha)
    ImageView iv_captcha;
    @BindView(R.id.btn_next_step)
    Button btn_next_step;
    /**
     * Stays null when the intent lacks the extra; it is sent with every register-state query and
     * forwarded to the next screen.
     */
    private String mOpenid;
    private String access_token;
    /**
     * Register state for the number currently typed; null means no answer has arrived for it yet.
     * It is reset on every edit and read by the next-step click.
     */
    String mPhoneRegister;
    PhoneRegionEditor phoneInput;
    /**
     * True from a submit until checkCaptcha fails or the activity resumes, so taps during the
     * request are ignored.
     */
    private boolean smsPending;
    @Override
    public int getLayoutId() {
        return R.layout.activity_third_login_binding_phone_new;
    }

    @Override
    public void initPresenter() {
        if (getIntent() != null) {
            if (getIntent().hasExtra("openid")) {
                mOpenid = getIntent().getStringExtra("openid");
            }
            if (getIntent().hasExtra("access_token")) {
                access_token = getIntent().getStringExtra("access_token");
            }
        }
    }

    @Override
    public void initView() {
        // Must be created before the subscription below, because the text-change lambda reads it
        // on every emission.
        phoneInput = PhoneRegionEditor.create(this, ed_phone);
        setToolBar(mToolbar, new ToolBarOptions());
        // RxTextView.textChanges emits the current text on subscribe; skip(1) drops that first
        // value, so nothing is queried and the button style is not set until the user edits.
        Observable<Boolean> observable = RxTextView.textChanges(ed_phone).skip(1).map(
                (CharSequence charSequence) -> {
                    if (!phoneInput.hasInput() && charSequence.length() > 0) {
                        tv_phone_error.setVisibility(View.VISIBLE);
                    } else {
                        tv_phone_error.setVisibility(View.GONE);
                    }

                    // When the number no longer counts as input, the captcha area is hidden and
                    // its text emptied, so a captcha typed for an earlier number is not reused.
                    if (!phoneInput.hasInput() && cl_captcha.getVisibility() == View.VISIBLE) {
                        cl_captcha.setVisibility(View.GONE);
                        ed_captcha.setText("");
                    }
                    // Cleared before any query, so a state fetched for a previous number can never
                    // reach the click handler.
                    mPhoneRegister = null;
                    final boolean valid = phoneInput.hasInput();
                    if (valid) {
                        // The number is captured here so onSuccess can compare it with whatever
                        // the field holds when the answer arrives; answers can come back out of
                        // order.
                        final String checkedPhone = phoneInput.getFormattedNumber();
                        AccountApi.queryPhoneRegisterState(mOpenid, checkedPhone, new ServerApi.ResultCallback<String>() {
                            @Override
                            public void onSuccess(String enrollState) {
                                // Ignore answers for a number that has since been edited
                                if (!checkedPhone.equals(phoneInput.getFormattedNumber())) {
                                    return;
                                }
                                mPhoneRegister = enrollState;
                                // Only this state reveals the captcha and fetches its image; any
                                // other state is just stored.
                                if ("21410".equals(enrollState)) {
                                    cl_captcha.setVisibility(View.VISIBLE);
                                    getCaptcha(phoneInput.getFormattedNumber());
                                }
                            }

                            @Override
                            public void onFailed(String code, String errorMsg) {
                                // Only code "21411" also greys out the button; every failure shows
                                // its message, and mPhoneRegister stays null, so a click then asks
                                // the user to wait.
                                if ("21411".equals(code)){
                                    ViewHelper.applyButtonBackgroundState(ThirdLoginBindingPhoneNewActivity.this,btn_next_step,false);
                                }
                                ToastUtils.show(errorMsg);
                            }
                        });
                    }
                    // The map runs side effects on each edit and then emits whether the number
                    // counts as input; the subscriber below turns that boolean into the button's
                    // style.
                    return valid;
                });

        mRxManager.add(observable.subscribe(valid -> {
            ViewHelper.applyButtonBackgroundState(ThirdLoginBindingPhoneNewActivity.this, btn_next_step, valid);
        }));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are left alone. For this one, the verify screen's result code is
        // passed up as it is, and this screen finishes whatever that code was.
        if (requestCode == REQUEST_VERIFY_PHONE) {
            setResult(resultCode);
            finish();
        }
    }

    @OnClick({R.id.btn_next_step,R.id.iv_captcha})
    public void onClick(View v){
        switch (v.getId()){
            case R.id.btn_next_step:
                // Guard against double submission while a check is in flight.
                if(smsPending){ return;
                }
                final String requestPhone = phoneInput.getFormattedNumber();
                if (requestPhone.isEmpty()) {
                    ToastUtils.show("请输入正确的手机号");
                    return;
                }
                // Snapshot taken so that the request and the extras use the state known at click
                // time, even if an edit resets mPhoneRegister before the callback runs.
                final String enrollState = mPhoneRegister;
                if (enrollState == null) {
                    ToastUtils.show("请稍候");
                    return;
                }
                // The captcha is checked only while its area is visible. For example, "12" is
                // refused as too short, since fewer than 4 characters fails the length test.
                if(cl_captcha.getVisibility() == View.VISIBLE) {
                    if (TextUtils.isEmpty(ed_captcha.getText().toString())) {
                        ToastUtils.show("验证码不能为空");
                        return;
                    } else if (ed_captcha.getText().toString().length() < 4) {
                        ToastUtils.show("请输入正确的验证码");
                        return;
                    }
                }
                // Set before the request. onFailed clears it, but success leaves it set until
                // onResume runs after returning from the next screen.
                smsPending = true;
                DialogMaker.showProgressDialog(this,"加载中...",false);
                // busitype is 7 only when enrollState equals "21409", otherwise 9; the extra
                // below repeats this rule and both must stay in step.
                ServerApi.checkCaptcha(requestPhone, TextUtils.equals("21409",enrollState) ? 7 : 9, ed_captcha.getText().toString().trim(), new ServerApi.ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void obj) {
                        DialogMaker.dismissProgressDialog();
                        Intent mIntent = new Intent(ThirdLoginBindingPhoneNewActivity.this, GetVerifyPhoneActivity.class);
                        mIntent.putExtra("phoneNum", requestPhone);
                        mIntent.putExtra("busitype", TextUtils.equals("21409",enrollState) ? 7 : 9);
                        mIntent.putExtra("captcha", ed_captcha.getText().toString().trim());
                        mIntent.putExtra("enrollState", enrollState);
                        mIntent.putExtra("openid", mOpenid);
                        mIntent.putExtra("access_token", access_token);
                        startActivityForResult(mIntent, REQUEST_VERIFY_PHONE);
                    }
                    @Override
                    public void onFailed(String code, String errorMsg) {
                        smsPending = false;
                        DialogMaker.dismissProgressDialog();
                        ToastUtils.show(errorMsg);
                    }
                });
                break;
            // Tapping the image fetches a fresh captcha for the number now in the field.
            case R.id.iv_captcha:
                getCaptcha(phoneInput.getFormattedNumber());
                break;
            default:
                break;
        }
    }

    /**
     * Requests a captcha for the given number and loads the response's result data into iv_captcha
     * with Glide. Both callbacks return early when ImageLoaderUtils.assertValidRequest rejects
     * this activity, and a null response is ignored without a message.
     */
    final void getCaptcha(String phone){
        ServerApi.requestCaptcha(this,phone, new ServerApi.ResultCallback<CaptchaResponse>() {
            @Override
            public void onSuccess(CaptchaResponse captchaResponse) {
                if (!ImageLoaderUtils.assertValidRequest(ThirdLoginBindingPhoneNewActivity.this)) {
                    return;
                }
                if (captchaResponse == null) {
                    return;
                }
                Glide.with(ThirdLoginBindingPhoneNewActivity.this).load(captchaResponse.getResultData()).into(iv_captcha);
            }

            @Override
            public void onFailed(String code, String errorMsg) {
                if (!ImageLoaderUtils.assertValidRequest(ThirdLoginBindingPhoneNewActivity.this)) {
                    return;
                }
                ToastUtils.show(errorMsg);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables submitting whenever the screen comes back to the foreground, including the
        // return from GetVerifyPhoneActivity.
        smsPending = false;
    }
}
