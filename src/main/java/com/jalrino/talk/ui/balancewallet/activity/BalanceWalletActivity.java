/*
 * Shows the balance-wallet balance with a recharge button, reusing the wallet layout with its
 * withdraw and password buttons hidden. Each time the screen resumes, it queries the balance
 * through RedPacketApi. A usable reply is written to both BalanceCache and the balance view. A
 * failure only shows the server message as a toast.
 */
package com.jalrino.talk.ui.balancewallet.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.jalrino.common.utils.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.ui.api.ServerApi;
import com.jalrino.talk.ui.balancewallet.bean.BwBalanceResponse;
import com.jalrino.talk.ui.wallet.BalanceCache;
import com.jalrino.talk.ui.wallet.api.RedPacketApi;
import com.netease.nim.uikit.model.ToolBarOptions;

/**
 * 余额钱包（首信易账户）首页：余额与充值入口。打开它的页面可在 "sxyAccount" 里带上钱包账号。
 */
public class BalanceWalletActivity extends BaseActivity {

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
        options.titleId = R.string.wallet_title_balance_wallet;
        setToolBar((Toolbar) findViewById(R.id.wallet_toolbar), options);
        txtBalance = findViewById(R.id.wallet_txt_balance);
        // Of the layout's action buttons only recharge is wired up here; the withdraw and password
        // buttons are hidden.
        findViewById(R.id.wallet_btn_withdraw).setVisibility(View.GONE);
        findViewById(R.id.wallet_btn_set_psd).setVisibility(View.GONE);
        findViewById(R.id.wallet_btn_forget_psd).setVisibility(View.GONE);
        findViewById(R.id.wallet_btn_recharge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(BalanceRechargeActivity.class);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading on every resume, not once in initView, refreshes the figure when the user comes
        // back from the recharge screen.
        loadBalance();
    }

    private void loadBalance() {
        RedPacketApi.queryBalance(new ServerApi.ResultCallback<BwBalanceResponse>() {
            @Override
            public void onSuccess(BwBalanceResponse response) {
                // A reply that arrives after the screen began finishing, or that carries no
                // balance, is dropped, so neither the cache nor the view receives a null.
                if (isFinishing() || response == null || response.getResultData() == null
                        || response.getResultData().getBalance() == null) {
                    return;
                }
                // toPlainString avoids exponent notation; a BigDecimal of 1E+3 is shown and cached
                // as 1000.
                String balance = response.getResultData().getBalance().toPlainString();
                BalanceCache.setBalance(balance);
                txtBalance.setText(balance);
            }

            @Override
            public void onFailed(String code, String msg) {
                // An empty message shows no toast, and the balance view keeps its previous text.
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.show(msg);
                }
            }
        });
    }
}
