/*
 * Resets the account password using an SMS code sent to the stored phone number. initView starts a
 * 60-second resend countdown right away and enables the submit button only while the code field is
 * non-empty and the password field has more than three characters. Submitting first verifies the
 * code with MinaApi.verifySmsCode and then passes that call's result into MinaApi.resetPassword.
 * The progress dialog is dismissed on every branch of that chain. The timer is shared between
 * initView, the resend button and onDestroy, which cancels it.
 */
package com.jalrino.talk.ui.personal.activity;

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

import com.jalrino.common.baseapp.BaseApplication;
import com.jalrino.common.utils.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.ui.account.AppPrefs;
import com.jalrino.talk.ui.account.MinaApi;
import com.jalrino.talk.utils.ViewUtils;
import com.jalrino.talk.widget.ClearEditText;
import com.jalrino.talk.widget.MyToolbar;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.model.ToolBarOptions;

import com.jakewharton.rxbinding.widget.RxTextView;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func2;

public class ChangePwdActivity extends BaseActivity {

    public static final String TAG = ChangePwdActivity.class.getSimpleName();
    @BindView(R.id.et_password)
    ClearEditText et_password;
    @BindView(R.id.et_msg_code)
    EditText et_msg_code;
    @BindView(R.id.tv_phone_num)
    TextView tv_phone_num;
    @BindView(R.id.tbEye)
    ToggleButton tbEye;
    @BindView(im.mina.chat.R.id.mToolbar)
    MyToolbar mToolbar;
    @BindView(R.id.bt_change_password)
    Button bt_change_password;
    @BindView(R.id.tv_get_phone_code)
    TextView tv_get_phone_code;
    /**
     * A 60 s countdown ticking every second. With 59000 ms left the label reads "59秒后可重发"; integer
     * division floors, so 1500 ms reads "1秒后可重发".
     */
    private CountDownTimer timer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Guards against the bound view being null when a tick arrives.
            if (tv_get_phone_code != null) {
                tv_get_phone_code.setEnabled(false);
                tv_get_phone_code.setTextColor(ContextCompat.getColor(BaseApplication.getAppContext(),R.color.im_text_secondary));
                tv_get_phone_code.setText(millisUntilFinished / 1000 + "秒后可重发");
            }
        }

        @Override
        public void onFinish() {
            if (tv_get_phone_code != null) {
                tv_get_phone_code.setEnabled(true);
                tv_get_phone_code.setTextColor(ContextCompat.getColor(BaseApplication.getAppContext(),R.color.im_primary));
                tv_get_phone_code.setText("获取验证码");
            }
        }
    };

    @Override
    public void initView() {
        //初始化标题
        setToolBar(mToolbar,new ToolBarOptions());

        // The label claims the code was sent, matching the countdown started just below, which
        // assumes a send happened before this screen opened.
        tv_phone_num.setText("验证码已发送到您的手机" + "  +86 " + AppPrefs.getPhone());
        // The button starts disabled and is only enabled by the validation result below.
        ViewUtils.setButtonEnabled(this,bt_change_password,false);
        ViewUtils.bindPasswordToggle(et_password,tbEye);
        if(timer != null){
            timer.start();
        }
        Observable<CharSequence> old_pwd_observable = RxTextView.textChanges(et_msg_code);
        Observable<CharSequence> new_pwd_observable = RxTextView.textChanges(et_password);
        //观察监听
        mRxManager.add(Observable.combineLatest(old_pwd_observable, new_pwd_observable, new Func2<CharSequence, CharSequence, Boolean>() {
                    @Override
                    public Boolean call(CharSequence msg_code, CharSequence new_pwd) {
                        boolean isOldPwd = false;
                        if(!TextUtils.isEmpty(msg_code)){
                            isOldPwd = true;
                        }
                        boolean isNewPwd = false;
                        if(!TextUtils.isEmpty(new_pwd) && new_pwd.length() > 3){
                            isNewPwd = true;
                        }
                        return (isOldPwd && isNewPwd);
                    }
                })
                        //Action1是观察者监听事件
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean aBoolean) {
                                // Maps each validation result directly onto the button's enabled
                                // state, so deleting text disables it again.
                                if (aBoolean) {
                                    ViewUtils.setButtonEnabled(ChangePwdActivity.this,bt_change_password,true);
                                } else {
                                    ViewUtils.setButtonEnabled(ChangePwdActivity.this,bt_change_password,false);
                                }
                            }
                        }));
    }

    @OnClick({R.id.tv_get_phone_code,R.id.bt_change_password})
    public void onClick(View view){
        switch (view.getId()){
            case R.id.tv_get_phone_code:
                // Requests a new code for the stored phone with type 4, the same type used in
                // verification below. The countdown restarts only after the send succeeds.
                MinaApi.sendSmsCode(AppPrefs.getPhone(),4,"",new MinaApi.ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        ToastUtils.showToast("验证码发送成功");
                        if(timer != null){
                            timer.start();
                        }
                    }

                    @Override
                    public void onFailed(String code, String error) {
                        ToastUtils.showToast(error);
                    }
                });
                break;
            case R.id.bt_change_password:
                // The progress dialog is dismissed in every callback of the two-step chain, since
                // any branch ends the flow.
                DialogMaker.showProgressDialog(this,"加载中...",true);
                // The code is trimmed before verification. The string returned on success is
                // handed to resetPassword as its third argument. The password is sent untrimmed.
                MinaApi.verifySmsCode(AppPrefs.getPhone(),4, et_msg_code.getText().toString().trim(),
                        new MinaApi.ResultCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                MinaApi.resetPassword(ChangePwdActivity.this, AppPrefs.getPhone(), result,et_password.getText().toString(),new MinaApi.ResultCallback<Void>() {
                                    @Override
                                    public void onSuccess(Void result) {
                                        DialogMaker.dismissProgressDialog();
                                        ToastUtils.showToast("重设密码成功");
                                        // Closes the screen only after the reset succeeded; on
                                        // failure the user stays to retry.
                                        ChangePwdActivity.this.finish();
                                    }

                                    @Override
                                    public void onFailed(String code, String error) {
                                        DialogMaker.dismissProgressDialog();
                                        ToastUtils.showToast(error);
                                    }
                                });
                            }

                            @Override
                            public void onFailed(String code, String error) {
                                ToastUtils.showToast(error);
                                DialogMaker.dismissProgressDialog();
                            }
                        });
                break;
        }
    }



    @Override
    public int getLayoutId() {
        return R.layout.activity_change_pwd;
    }

    @Override
    public void initPresenter() {

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks from arriving after the activity is gone.
        if(timer != null){
            timer.cancel();
        }
    }

}
