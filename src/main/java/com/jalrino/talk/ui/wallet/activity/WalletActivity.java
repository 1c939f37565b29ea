/*
 * Shows the wallet balance and opens the recharge, set pay password and forgot pay password
 * screens, with the withdraw button hidden. initView wires the toolbar and the buttons once.
 * onResume calls loadBalance each time the screen comes to the front, so the balance is fetched
 * again after coming back from any screen it opened. The reply arrives through a WalletApi
 * callback and is written into the single balance view.
 */
package com.jalrino.talk.ui.wallet.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.jalrino.common.utils.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.ui.account.ApiUtils;
import com.jalrino.talk.ui.wallet.api2.WalletApi;
import com.jalrino.talk.ui.wallet.bean.WalletBalanceResponse;
import com.netease.nim.uikit.model.ToolBarOptions;

/**
 * 钱包首页：余额（/pay/showWalletBalance），充值、设置支付密码、找回支付密码入口。
 */
public class WalletActivity extends BaseActivity {

    /**
     * Set in initView and written only by the balance callback; it keeps its last text when a load
     * fails.
     */
    private TextView txtBalance;

    @Override
    public int getLayoutId() {
        return R.layout.wallet_activity_wallet;
    }

    @Override
    public void initPresenter() {
    }

    @Override
    public void initView() {
        ToolBarOptions options = new ToolBarOptions();
        options.titleId = R.string.wallet_title_wallet;
        setToolBar((Toolbar) findViewById(R.id.wallet_toolbar), options);
        txtBalance = findViewById(R.id.wallet_txt_balance);
        // The button stays in the layout but takes no space, so withdraw is not offered from this
        // screen.
        findViewById(R.id.wallet_btn_withdraw).setVisibility(View.GONE);
        findViewById(R.id.wallet_btn_recharge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(RechargeActivity.class);
            }
        });
        findViewById(R.id.wallet_btn_set_psd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(SetPayPsdActivity.class);
            }
        });
        findViewById(R.id.wallet_btn_forget_psd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(ForgetPayPswActivity.class);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadBalance();
    }

    private void loadBalance() {
        WalletApi.getWalletBalance(new ApiUtils.ResultCallback<WalletBalanceResponse>() {
            @Override
            public void onSuccess(WalletBalanceResponse response) {
                // The reply can arrive while the activity is finishing, and the reply or its data
                // can be missing. In each of these cases the balance on screen is left unchanged.
                if (isFinishing() || response == null || response.getResultData() == null) {
                    return;
                }
                String balance = response.getResultData().getBalance();
                // A null or empty balance is shown as 0.00. Any other string is shown exactly as
                // sent, with no parsing or formatting.
                txtBalance.setText(TextUtils.isEmpty(balance) ? "0.00" : balance);
            }

            @Override
            public void onFailed(String code, String msg) {
                // A failure leaves the old balance text. A toast appears only when the server sent
                // a message, so a failure with an empty msg shows nothing.
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.show(msg);
                }
            }
        });
    }
}
