/*
 * Collects a phone number for a third-party login and checks it with UserApi.verifyPhone, passing
 * the openid from the launching Intent. On success it retargets that same Intent to
 * ThirdLoginVerifyPhoneActivity, adds the phone number and enrollState, and starts it for a
 * result. When the verify screen returns, its result code is passed back to this screen's caller
 * and this screen closes.
 */
package com.jalrino.talk.ui.member.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.google.android.material.appbar.AppBarLayout;
import com.jalrino.common.utils.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.ui.account.MinaApi;
import com.jalrino.talk.ui.account.api.UserApi;
import com.jalrino.talk.widget.MyToolbar;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.model.ToolBarOptions;

//第三方授权绑定手机号码
public class ThirdLoginBindingPhoneActivity extends BaseActivity {
    /**
     * Request code used to recognise the verify screen's result in onActivityResult.
     */
    public static final int REQUEST_VERIFY_PHONE = 0x1001;
    @BindView(im.mina.chat.R.id.mToolbar)
    MyToolbar mToolbar;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.iv_phone)
    ImageView ivPhone;
    @BindView(R.id.ed_phone)
    EditText edPhone;
    @BindView(R.id.app_bar_layout)
    AppBarLayout appBarLayout;
    @BindView(R.id.btn_next_step)
    Button btnNextStep;
    @BindView(R.id.activity_binding_phone)
    LinearLayout activityBindingPhone;
    /**
     * Stays null when the launching Intent has no "openid" extra; it is passed to verifyPhone
     * as-is.
     */
    private String mOpenid;

    @Override
    public int getLayoutId() {
        return R.layout.activity_third_login_binding_phone;
    }

    @Override
    public void initPresenter() {
        if(getIntent() != null && getIntent().hasExtra("openid")){
            mOpenid =  getIntent().getStringExtra("openid");
        }
    }

    @Override
    public void initView() {
        setToolBar(mToolbar, new ToolBarOptions());
        // The TextWatcher is attached only when the field was bound.
        if (edPhone != null) {
            edPhone.setHint("请输入手机号码");
            edPhone.setInputType(InputType.TYPE_CLASS_PHONE);
            edPhone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
            edPhone.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if(btnNextStep != null){
                        // With the 11-character filter, only a full-length number can enable the
                        // button; "1380000000" (ten digits) leaves it disabled.
                        btnNextStep.setEnabled(!TextUtils.isEmpty(s) && s.length()==11 && s.toString().startsWith("1"));//输入框不为空且以1开头
                    }
                }
            });
        }
        btnNextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (edPhone != null) {
                    DialogMaker.showProgressDialog(ThirdLoginBindingPhoneActivity.this, "加载中...", false);
                    // Trimmed before sending; the value is also captured for the next screen's
                    // extras.
                    String phone = edPhone.getText().toString().trim();
                    UserApi.verifyPhone(mOpenid,phone, new MinaApi.ResultCallback<String>() {
                        @Override
                        public void onSuccess(String enroll) {
                            // Reusing getIntent() keeps the original extras, including openid,
                            // alongside the new phone and enrollState.
                            getIntent().setClass(ThirdLoginBindingPhoneActivity.this, ThirdLoginVerifyPhoneActivity.class);
                            getIntent().putExtra("phone", phone);
                            getIntent().putExtra("enrollState",enroll);
                            startActivityForResult(getIntent(), REQUEST_VERIFY_PHONE);
                        }

                        @Override
                        public void onFailed(String errode, String errmsg) {
                            // Shows the server's error message.
                            DialogMaker.dismissProgressDialog();
                            ToastUtils.show(errmsg);
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_VERIFY_PHONE){
            // Only the result code is forwarded; the returned data Intent is not passed on.
            setResult(resultCode);
            finish();
        }
    }
}
