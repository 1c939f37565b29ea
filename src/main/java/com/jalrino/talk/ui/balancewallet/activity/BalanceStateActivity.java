/*
 * Starts the shared StateActivity result screen for a balance-wallet recharge or withdrawal,
 * packing type, outcome, amount, phone and trade number into its intent.
 */
package com.jalrino.talk.ui.balancewallet.activity;

import android.content.Context;

import com.jalrino.talk.ui.wallet.activity.StateActivity;

/**
 * 余额钱包（首信易）充值 / 提现结果页：type 1 为充值；phone 为钱包手机号，tradeNo 为交易单号。
 */
public class BalanceStateActivity extends StateActivity {

    public static void start(Context context, int type, boolean success, String amount, String phone, String tradeNo) {
        // A null context starts nothing and reports nothing.
        if (context == null) {
            return;
        }
        context.startActivity(newIntent(context, BalanceStateActivity.class, type, success, amount, phone, tradeNo));
    }
}
