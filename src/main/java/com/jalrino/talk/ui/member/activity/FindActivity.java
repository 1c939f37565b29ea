/*
 * Drives a two-step password reset. The user enters a phone number, requests an SMS code, and
 * submits the number and code for server checking; on success ResetActivity opens with the number
 * and the string the server returns. initView sets up an Rx combineLatest over both fields that
 * keeps isMobile and isCode current, switches the get-code label and the hint text, and enables
 * the next button only when both flags hold. One 60-second CountDownTimer locks the get-code label
 * after a successful send, and onDestroy cancels it.
 */
package com.jalrino.talk.ui.member.activity;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalrino.common.utils.ToastUtils;
import com.jalrino.common.baseapp.BaseApplication;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.ui.api.ServerApi;
import com.jalrino.talk.utils.BaseUtil;
import com.jalrino.talk.utils.ViewHelper;
import com.jalrino.talk.widget.MyToolbar;
import com.netease.nim.uikit.model.ToolBarOptions;

import com.jakewharton.rxbinding.widget.RxTextView;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func2;

/**
 * 重置密码界面
 */
public class FindActivity extends BaseActivity {
    @BindView(R.id.ed_phone)
    EditText ed_phone;
    @BindView(R.id.tv_getcode)//获取验证码
    TextView tv_getcode;
    @BindView(R.id.ed_code)
    EditText ed_code;
    @BindView(R.id.bt_login)
    Button bt_login;
    @BindView(R.id.myToolbar)
    MyToolbar mToolbar;
    @BindView(R.id.tv_cue)
    TextView tv_cue;

    /**
     * Only the combineLatest callback writes these flags, so they stay false until the phone field
     * is first edited. The focus listener and the timer's onFinish read isMobile.
     */
    private boolean isCode;
    private boolean isMobile;
    @Override
    public void initView() {
        setToolBar(mToolbar,new ToolBarOptions());
        ed_phone.setHint("请输入手机号码");
        bt_login.setText("下一步");
        //设置按钮不可点击
        ViewHelper.applyButtonBackgroundState(this,bt_login,false);
        //key验证
        Observable phoneChanges = RxTextView.textChanges(ed_phone).skip(1);
        Observable codeChanges = RxTextView.textChanges(ed_code);
        mRxManager.add(Observable.combineLatest(
                phoneChanges, codeChanges,
                new Func2<CharSequence, CharSequence, Boolean>() {
                    @Override
                    public Boolean call(CharSequence phone, CharSequence code) {
                        isMobile = BaseUtil.isMobileNumber(phone.toString());
                        isCode = !TextUtils.isEmpty(code);
                        // An invalid number disables and greys the get-code label. The error hint
                        // appears only at exactly 11 characters, for example an 11-digit string
                        // that fails isMobileNumber. Shorter or longer input clears the hint, so
                        // no error shows while the user is still typing.
                        if (!isMobile) {
                            tv_getcode.setEnabled(isMobile);
                            tv_getcode.setTextColor(ContextCompat.getColor(BaseApplication.getAppContext(),R.color.default_text));
                            if(!TextUtils.isEmpty(phone)&&phone.length()==11){
                                if(tv_cue!=null){
                                    tv_cue.setText("请输入正确的手机号码");
                                }
                            }else{
                                if(tv_cue!=null){
                                    tv_cue.setText("");
                                }
                            }
                        }else{
                            tv_getcode.setEnabled(isMobile);
                            tv_getcode .setTextColor(ContextCompat.getColor(BaseApplication.getAppContext(),R.color.bt_change));
                            if(tv_cue!=null&&!TextUtils.isEmpty(tv_cue.getText())){
                                tv_cue.setText("");
                            }
                        }
                        // The subscriber below enables bt_login only when the number is valid and
                        // a code has been typed.
                        return isMobile && isCode;
                    }

                }).subscribe(
                new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        ViewHelper.applyButtonBackgroundState(FindActivity.this,bt_login,aBoolean);
                    }

                }));

        // Acts only when the phone field has text. Gaining focus clears the hint, and losing focus
        // shows the error whenever the last validation found the number invalid, whatever its
        // length.
        ed_phone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(!BaseUtil.isEmpty(ed_phone.getText().toString())){
                    if(b){
                        tv_cue.setText("");
                    }else if(!isMobile){
                        tv_cue.setText("请输入正确的手机号码");
                    }
                }
            }
        });
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.act_find_password;
    }

    @OnClick({R.id.bt_login,R.id.tv_getcode})
    public void onClick(View v){
        switch (v.getId()){
            // Empty fields are rejected with a toast before any request. The server's success
            // string goes to ResetActivity with the number. An empty string leaves the user on
            // this screen with no message, and a failure toasts only a non-empty message.
            case R.id.bt_login://验证手机号码和验证码
                String accid=ed_phone.getText().toString();
                String code=ed_code.getText().toString();
                if(BaseUtil.isEmpty(accid)||BaseUtil.isEmpty(code)){
                    ToastUtils.showToast("号码或验证码不能为空");
                    return;
                }
                ServerApi.checkSmsCode(accid, 4, code, new ServerApi.ResultCallback<String>() {
                    @Override
                    public void onFailed(String errorCode, String message) {
                        if(!TextUtils.isEmpty(message)){
                            ToastUtils.showToast(message);
                        }
                    }
                    @Override
                    public void onSuccess(String data) {
                        if(!TextUtils.isEmpty(data)){
                            ResetActivity.startAction(FindActivity.this, accid, data);
                            finish();
                        }
                    }
                });
                break;

            // Only emptiness is checked here; the combineLatest callback disables this label while
            // the number is invalid. A successful send starts the countdown, and a failure cancels
            // it and toasts any server message.
            case R.id.tv_getcode:
                if(TextUtils.isEmpty(ed_phone.getText().toString())){
                    ToastUtils.showToast("手机号不能为空");
                    return;
                }
                ServerApi.sendSmsCode(this, ed_phone.getText().toString(), "4", "",
                        new ServerApi.ResultCallback<Void>() {
                            @Override
                            public void onFailed(String errorCode, String message) {
                                if (!TextUtils.isEmpty(message)) {
                                    ToastUtils.showToast(message);
                                }
                                if (timer != null) {
                                    timer.cancel();
                                }
                            }
                            @Override
                            public void onSuccess(Void data) {
                              if(timer!=null){
                                  timer.start();
                              }
                            }
                        });
                break;
        }
    }


    /**
     * Runs 60 s with one tick per second. Each tick disables the label and shows whole seconds
     * left, so 42700 ms remaining gives "42秒后可重发". The null checks cover ticks that arrive after
     * the views were unbound.
     */
    private CountDownTimer timer = new CountDownTimer(60*1000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            if (tv_getcode != null) {
                tv_getcode.setEnabled(false);
                tv_getcode.setTextColor(ContextCompat.getColor(BaseApplication.getAppContext(),R.color.bt_default));
                tv_getcode.setText(millisUntilFinished / 1000 + "秒后可重发");
            }
        }

        // On expiry, the label's enabled state and colour follow the last validation result, so a
        // number made invalid during the countdown stays locked.
        @Override
        public void onFinish() {
            if (tv_getcode != null) {
                tv_getcode.setEnabled(isMobile);
                tv_getcode .setTextColor(ContextCompat.getColor(BaseApplication.getAppContext(),isMobile ? R.color.bt_change : R.color.default_text));
                tv_getcode.setText("获取验证码");
            }
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending ticks from touching this Activity's views once it is gone.
        if (timer != null){
            timer.cancel();
        }
    }
}
