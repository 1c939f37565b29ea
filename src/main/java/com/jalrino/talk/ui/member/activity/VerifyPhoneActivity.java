/*
 * Screen that confirms a login from a new device with an SMS code. initView reads the phone and
 * password extras, masks the phone for display and then wires the code field and buttons. The last
 * wiring step clicks the get-code view, so an SMS is requested as soon as the screen opens. The
 * confirm button stays disabled until exactly six characters are entered. Its click sends phone,
 * password and code to MinaApi.verifyLoginCode: on success it opens MainActivity and closes both
 * login screens and this one, and on failure it shows the server message.
 */
package com.jalrino.talk.ui.member.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;

import com.jakewharton.rxbinding.view.RxView;
import com.jalrino.common.baseapp.AppActivityStack;
import com.jalrino.common.utils.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.ui.account.MinaApi;
import com.jalrino.talk.ui.main.activity.MainActivity;
import com.jalrino.talk.utils.CodeCountDown;
import com.jalrino.talk.utils.ViewUtils;
import com.jalrino.talk.widget.ClearEditText;
import com.jalrino.talk.widget.MyToolbar;
import com.netease.nim.uikit.model.ToolBarOptions;

import com.jakewharton.rxbinding.widget.RxTextView;

import java.util.concurrent.TimeUnit;

import rx.functions.Action1;
import rx.functions.Func1;

public class VerifyPhoneActivity extends BaseActivity{
    @BindView(R.id.btn_confirm)
    Button btnConfirm;
    @BindView(R.id.cet_code)
    ClearEditText cet_code;
    @BindView(R.id.myToolbar)
    MyToolbar mToolbar;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.tv_get_code)
    TextView tv_getcode;
    @BindView(R.id.tv_phone_hint)
    TextView tv_phone_hint;
    @BindView(R.id.txt_hint)
    TextView txt_hint;

    /**
     * Read once in initView from the launch intent and null if the extra is absent; getCode then
     * toasts and sends nothing.
     */
    private String phone;
    /**
     * Passed unchanged to verifyLoginCode and stays null if the intent lacks its extra.
     */
    private String pwd;

    private void monitorEdit() {
        // skip(1) drops the value emitted on subscription, so the button keeps the disabled state
        // set in initView until the user types. After that it is enabled only for a length of
        // exactly 6, so 5 or 7 characters disable it again.
        mRxManager.add(RxTextView.textChanges(cet_code)
                .skip(1)
                .map(new Func1<CharSequence, Boolean>() {
                        @Override
                        public Boolean call(CharSequence charSequence) {

                            return !TextUtils.isEmpty(charSequence) && (charSequence.toString().length() == 6);
                        }

                })
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        ViewUtils.setButtonEnabled(btnConfirm, aBoolean);
                    }
                }));
    }

    private void okOnClick() {
        // throttleFirst passes the first click and ignores further clicks for one second, so a
        // double tap sends one verification request.
        mRxManager.add(RxView.clicks(btnConfirm).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void v) {
                MinaApi.verifyLoginCode(mContext,phone,pwd,cet_code.getText().toString(),new MinaApi.ResultCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        // MainActivity is started before the login screens are finished through
                        // AppActivityStack, which leaves an activity to land on; this screen
                        // closes last.
                        MainActivity.startAction(VerifyPhoneActivity.this);
                        AppActivityStack.getInstance().finishActivity(LoginRegisterActivity.class);
                        AppActivityStack.getInstance().finishActivity(LoginActivity.class);
                        finish();
                    }

                    @Override
                    public void onFailed(String errorCode, String errorMsg) {
                        // Verification errors stay on screen in the hint text, while getCode
                        // reports its errors as toasts.
                        if (txt_hint!=null) txt_hint.setText(errorMsg);
                    }
                });
            }
        }));

        mRxManager.add(RxView.clicks(tv_getcode).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void v) {
                getCode();
            }
        }));

        // The programmatic click runs through the throttled subscription above, like a real tap,
        // so a code is requested as soon as the screen is set up.
        if (tv_getcode!=null) tv_getcode.performClick();
    }



    /**
     * Entry point for callers; both strings travel as intent extras and are read back in initView.
     */
    public static void start(Context context,String phone,String pwd){
        Intent intent =	new Intent(context,VerifyPhoneActivity.class);
            intent.putExtra("phone",phone);
            intent.putExtra("",pwd);
        context.startActivity(intent);
    }

    /**
     * Clears the previous error hint before each request, and returns before calling the server
     * when no phone is known.
     */
    public void getCode() {
        if (txt_hint!=null) txt_hint.setText("");
        if (cet_code!=null) cet_code.clearComposingText();
        if(TextUtils.isEmpty(phone)){
            ToastUtils.show("");
            return;
        }
        MinaApi.sendSmsCode(VerifyPhoneActivity.this, phone, "5", "", new MinaApi.ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                    // The countdown starts only after the server confirms the send; on failure the
                    // error is toasted and no countdown runs.
                    setCountDown();
            }

            @Override
            public void onFailed(String errorCode, String errorMsg) {
                ToastUtils.show(errorMsg);
            }
        });

    }

    @Override
    public void initPresenter() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.verify_phone_activity;
    }

    @Override
    public void initView() {


        setToolBar(mToolbar, new ToolBarOptions());
        title.setText("");

        // Confirm starts disabled; monitorEdit's skip(1) relies on this initial state.
        ViewUtils.setButtonEnabled(btnConfirm,false);

        if(getIntent()!=null && getIntent().hasExtra("phone")){
            phone = getIntent().getStringExtra("phone");
            // Masking applies only to 11-character numbers: the characters at indices 3 to 6
            // become stars, so 12345678901 shows as 123****8901. Other lengths leave the hint
            // unchanged.
            if(!TextUtils.isEmpty(phone) && phone.length()==11) {
                String maskedPhone = new StringBuilder(phone).replace(3,7,"****").toString();
                tv_phone_hint.setText("检测到新设备登录, 需要验证手机号："+maskedPhone);
            }
        }
        if(getIntent()!=null && getIntent().hasExtra(""))
            pwd = getIntent().getStringExtra("");
        // Both calls come after the extras are read, because okOnClick immediately triggers a code
        // request that needs phone to be set.
        monitorEdit();
        okOnClick();

    }


    public void setCountDown() {
        // Counts down 60000 ms in 1000 ms ticks, i.e. 60 ticks, on the get-code view; each
        // successful send creates a new instance.
        CodeCountDown codeCountDown = new CodeCountDown(tv_getcode,60000,1000,this);
        codeCountDown.start();
    }

}
