/*
 * Finishes a bank card payment or recharge with an SMS code. The extras read in initPresenter
 * drive everything: outOrderId goes with every request, the phone is only displayed, and consume
 * selects both the server call mode and the result screen. confirm sends the code. On success it
 * opens the result page through showResult and closes this screen; on failure it shows a toast and
 * keeps the screen open for another try.
 */
package com.jalrino.talk.ui.wallet.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.jalrino.common.utils.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.ui.account.ApiUtils;
import com.jalrino.talk.ui.wallet.api2.WalletApi;
import com.jalrino.talk.ui.wallet.model.BankPayResponse;
import com.jalrino.talk.ui.wallet.model.SMSVerifyResponse;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.model.ToolBarOptions;

/**
 * 银行卡支付 / 充值的短信验证：extras PHONE（预留手机号）、BALANCE（金额）、OUTORDERID（下单号）、
 * CONSUME（true 为消费支付，false 为充值）。确认后打开对应的结果页。
 */
public class SMSVerifyActivity extends BaseActivity {

    private String phone;
    private String amount;
    /**
     * Order id from the order step; both sendBankSmsCode and confirmBankPay send it.
     */
    private String outOrderId;
    /**
     * Defaults to false, so an intent without CONSUME is handled as a recharge.
     */
    private boolean consume;
    private EditText edtCode;

    @Override
    public int getLayoutId() {
        return R.layout.wallet_activity_sms_verify;
    }

    @Override
    public void initPresenter() {
        Intent intent = getIntent();
        phone = intent.getStringExtra("PHONE");
        amount = intent.getStringExtra("BALANCE");
        outOrderId = intent.getStringExtra("OUTORDERID");
        consume = intent.getBooleanExtra("CONSUME", false);
    }

    @Override
    public void initView() {
        ToolBarOptions options = new ToolBarOptions();
        options.titleId = R.string.wallet_title_sms_verify;
        setToolBar((Toolbar) findViewById(R.id.wallet_toolbar), options);
        ((TextView) findViewById(R.id.wallet_txt_phone)).setText(getString(R.string.wallet_sms_code_sent, phone == null ? "" : phone));
        edtCode = findViewById(R.id.wallet_edt_code);
        findViewById(R.id.wallet_btn_send_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
        findViewById(R.id.wallet_btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
    }

    /**
     * Requests a new code for the same order; success gives no feedback, and only failures with a
     * message show a toast.
     */
    private void sendCode() {
        WalletApi.sendBankSmsCode(outOrderId, new ApiUtils.ResultCallback<SMSVerifyResponse>() {
            @Override
            public void onSuccess(SMSVerifyResponse data) {
            }

            @Override
            public void onFailed(String code, String msg) {
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.show(msg);
                }
            }
        });
    }

    private void confirm() {
        String code = edtCode.getText().toString().trim();
        // An empty code never reaches the server.
        if (TextUtils.isEmpty(code)) {
            ToastUtils.show(getString(R.string.wallet_sms_code_empty));
            return;
        }
        DialogMaker.showProgressDialog(this, "", false);
        WalletApi.confirmBankPay(outOrderId, code, consume, new ApiUtils.ResultCallback<BankPayResponse>() {
            @Override
            public void onSuccess(BankPayResponse data) {
                DialogMaker.dismissProgressDialog();
                // The response body is not read; any success callback counts as a successful
                // payment.
                showResult(true);
            }

            @Override
            public void onFailed(String code, String msg) {
                DialogMaker.dismissProgressDialog();
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.show(msg);
                }
            }
        });
    }

    /**
     * Payments go to PayStateActivity and recharges to StateActivity, which gets the phone and
     * order id as detail lines. PayStateActivity treats amount as cents and divides by 100, while
     * StateActivity shows it as given. finish removes this screen, so back does not return to code
     * entry.
     */
    private void showResult(boolean success) {
        if (consume) {
            PayStateActivity.start(this, success, amount, "", outOrderId, "", "");
        } else {
            StateActivity.start(this, StateActivity.TYPE_RECHARGE, success, amount, phone, outOrderId);
        }
        finish();
    }
}
