/*
 * Confirmation screen before account cancellation. The cancel button stays disabled until the
 * checkbox is ticked. A tap sends users whose stored auth state is "1" to the identity check
 * screen and everyone else straight to the verify-code screen.
 */
package com.jalrino.talk.ui.cancelaccount;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.ui.api.UserPrefs;
import com.jalrino.talk.utils.ViewUtils;
import com.jalrino.talk.widget.MyToolbar;
import com.netease.nim.uikit.model.ToolBarOptions;

import java.math.BigDecimal;

public class CancelAccountConfirmActivity extends BaseActivity {
    public static final String TAG = CancelAccountConfirmActivity.class.getSimpleName();
    TextView tv_wallet_money;
    @BindView(R.id.myToolbar)
    MyToolbar myToolbar;
    @BindView(R.id.checkbox)
    CheckBox checkbox;
    @BindView(R.id.bt_cancle_account)
    Button bt_cancle_account;

    private BigDecimal balance;
    private BigDecimal sxy_balance;

    @Override
    public int getLayoutId() {
        return R.layout.activity_cancel_account_confirm;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void initView() {
        setToolBar(myToolbar, new ToolBarOptions());
        ViewUtils.setButtonEnabled(this, bt_cancle_account, false);
        ViewUtils.setButtonEnabled(this, bt_cancle_account, false);
        // The button's enabled state simply follows the checkbox, so unticking disables it again.
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                ViewUtils.setButtonEnabled(CancelAccountConfirmActivity.this, bt_cancle_account, b);
            }
        });
    }

    @OnClick({R.id.bt_cancle_account})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_cancle_account:
                // TextUtils.equals is null-safe, so a missing auth state counts as not verified
                // and leads to the code screen.
                if (!TextUtils.equals("1", UserPrefs.getUserAuthState())) {  //未实名,直接获取验证码
                    CancelAccountGetVerifyCodeActivity.start(this);
                } else {
                    // Verified users must pass the name and ID check first. That screen opens the
                    // verify-code step itself on success.
                    CancelAccountAuthenActivity.start(this);
                }
                break;
        }
    }


}
