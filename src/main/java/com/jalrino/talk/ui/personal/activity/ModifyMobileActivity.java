/*
 * Lets the user confirm a phone number with an SMS code and save it as the account's number.
 * startAction passes the number in the "phone" extra, and initView reads it, shows it and starts a
 * 60-second countdown that disables the resend text. Tapping textCode requests a code, and the
 * countdown restarts if the request succeeds. Tapping btnOk with a non-empty code sends the number
 * and code; on a 200 reply the number is stored and posted under "ModifyMobile", the timer stops
 * and the screen closes. The one timer is shared by all these paths and is cancelled in onDestroy.
 */
package com.jalrino.talk.ui.personal.activity;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalrino.common.utils.ToastUtils;
import com.jalrino.common.baseapp.BaseApplication;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.ui.api.ServerApi;
import com.jalrino.talk.ui.api.UserPrefs;
import com.jalrino.talk.ui.account.api.AccountApi;
import com.netease.nim.uikit.model.ToolBarOptions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改手机号码
 */
public class ModifyMobileActivity extends BaseActivity {

    @BindView(R.id.myToolbar)
    Toolbar myToolbar;
    @BindView(R.id.textPhone)
    TextView textPhone;
    @BindView(R.id.editCode)
    EditText editCode;
    @BindView(R.id.textCode)
    TextView textCode;
    @BindView(R.id.btnOk)
    TextView btnOk;

    /**
     * The timer runs 60000 ms in 1000 ms steps, and each tick shows the whole seconds left by
     * integer division, so 59 980 ms left shows 59.
     */
    private CountDownTimer timer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // textCode can be null before binding or after unbind clears it, so each callback
            // checks it first.
            if (textCode != null) {
                textCode.setEnabled(false);
                textCode.setTextColor(ContextCompat.getColor(BaseApplication.getAppContext(), R.color.bt_default));
                textCode.setText(millisUntilFinished / 1000 + "秒后可重发");
            }
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the text is enabled again so the user can request another
            // code.
            if (textCode != null) {
                textCode.setEnabled(true);
                textCode.setTextColor(ContextCompat.getColor(BaseApplication.getAppContext(), R.color.bt_change));
                textCode.setText("获取验证码");
            }
        }
    };
    /**
     * strPhone is set only in initView from the "phone" extra and is null if that extra is absent.
     * The same value is passed to both sendSmsCode and modifyPhone.
     */
    private String strPhone;

    public static void startAction(Context context, String phone) {
        Intent intent = new Intent(context, ModifyMobileActivity.class);
        intent.putExtra("phone", phone);
        context.startActivity(intent);
    }

    @OnClick({R.id.textCode, R.id.btnOk})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.textCode:
                getCode();
                break;
            case R.id.btnOk:
                // Only emptiness is checked here, and any other rule for the code is left to the
                // server.
                if (!TextUtils.isEmpty(editCode.getText().toString())) {
                    savePhone();
                } else {
                    ToastUtils.show("请输入验证码");
                }
                break;
        }
    }

    //获取验证码
    private void getCode() {
        ServerApi.sendSmsCode(this, strPhone, "6", "", new ServerApi.ResultCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                if (timer != null) {
                    timer.start();
                }
            }

            @Override
            public void onFailed(String errorCode, String errorMsg) {
                // CountDownTimer.cancel stops further ticks and does not invoke onFinish, so the
                // label is not reset here.
                if (timer != null) {
                    timer.cancel();
                }
                ToastUtils.show(errorMsg);
            }
        });
    }

    //保存手机号
    private void savePhone() {

        // The reply arrives as JSON text, and success is decided by its "code" field rather than
        // just by onSuccess being called.
        AccountApi.modifyPhone(strPhone, editCode.getText().toString(), new ServerApi.ResultCallback<String>() {
            @Override
            public void onSuccess(String data) {

                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String code = jsonObject.optString("code");
                    String msg = jsonObject.optString("msg");
                    // A code of 200 counts as success. Any other value, such as 500, shows the
                    // failure toast, with ",msg" appended only when msg is non-empty.
                    if (Integer.parseInt(code) == 200) {
                        ToastUtils.show("手机号码更改成功");
                        // The new number is saved to preferences and posted with the
                        // "ModifyMobile" tag before the activity finishes, so other screens can
                        // pick it up.
                        UserPrefs.setPhone(strPhone);
                        mRxManager.post("ModifyMobile", strPhone);
                        if (timer != null) {
                            timer.cancel();
                        }
                        finish();
                    } else {
                        ToastUtils.show("手机号码更改失败" + (TextUtils.isEmpty(msg) ? "" : ("," + msg)));
                    }
                } catch (JSONException e) {
                    // A body that is not valid JSON is rethrown as an unchecked exception from
                    // inside the callback.
                    throw new RuntimeException(e);
                }


            }

            @Override
            public void onFailed(String errorCode, String errorMsg) {
                // On a transport or server failure, errorMsg is appended after a comma when it is
                // non-empty.
                ToastUtils.show("手机号码更改失败" + (TextUtils.isEmpty(errorMsg) ? "" : ("," + errorMsg)));
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_modify_mobile;
    }

    @Override
    public void initView() {


        // setToolBar runs with default ToolBarOptions.
        setToolBar(myToolbar, new ToolBarOptions());
        strPhone = getIntent().getStringExtra("phone");
        textPhone.setText(strPhone);
        // The countdown starts as soon as the screen opens, and this class sends no code request
        // here. A request is sent only when textCode is tapped once it is enabled again.
        if (timer != null) {
            timer.start();
        }
    }

    @Override
    public void initPresenter() {


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The timer is never reassigned, so it is non-null here. Cancelling it stops ticks from
        // running after the activity is destroyed.
        timer.cancel();
    }
}
