/*
 * Result screen for a recharge or a withdrawal. start builds the intent through newIntent, and
 * initView reads the same keys back. It picks the title and state text by type and success, shows
 * the amount through showAmount and joins account and detail into one block.
 */
package com.jalrino.talk.ui.wallet.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.netease.nim.uikit.model.ToolBarOptions;

/**
 * 充值 / 提现结果页。type 1 为充值，其他为提现；amount 为金额，account 与 detail 是结果所属的
 * 账号或订单信息（例如手机号与订单号）。
 */
public class StateActivity extends BaseActivity {

    /**
     * The only named type; callers pass it for a recharge, and any other int shows the withdrawal
     * texts.
     */
    public static final int TYPE_RECHARGE = 1;

    private static final String KEY_TYPE = "TYPE";
    private static final String KEY_SUCCESS = "SUCCESS";
    private static final String KEY_AMOUNT = "AMOUNT";
    private static final String KEY_ACCOUNT = "ACCOUNT";
    private static final String KEY_DETAIL = "DETAIL";

    public static void start(Context context, int type, boolean success, String amount, String account, String detail) {
        if (context == null) {
            return;
        }
        context.startActivity(newIntent(context, StateActivity.class, type, success, amount, account, detail));
    }

    /**
     * Takes the target class so a subclass can reuse the same extras; a context that is not an
     * Activity gets FLAG_ACTIVITY_NEW_TASK, which Android needs to start an activity outside a
     * task.
     */
    protected static Intent newIntent(Context context, Class<? extends StateActivity> screen, int type, boolean success,
                                      String amount, String account, String detail) {
        Intent intent = new Intent(context, screen);
        intent.putExtra(KEY_TYPE, type);
        intent.putExtra(KEY_SUCCESS, success);
        intent.putExtra(KEY_AMOUNT, amount);
        intent.putExtra(KEY_ACCOUNT, account);
        intent.putExtra(KEY_DETAIL, detail);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    public int getLayoutId() {
        return R.layout.wallet_activity_state;
    }

    @Override
    public void initPresenter() {
    }

    @Override
    public void initView() {
        Intent intent = getIntent();
        // A missing TYPE extra defaults to recharge, while a missing SUCCESS reads as failure.
        boolean recharge = intent.getIntExtra(KEY_TYPE, TYPE_RECHARGE) == TYPE_RECHARGE;
        boolean success = intent.getBooleanExtra(KEY_SUCCESS, false);
        ToolBarOptions options = new ToolBarOptions();
        options.titleId = recharge ? R.string.wallet_title_recharge_result : R.string.wallet_title_withdraw_result;
        setToolBar((Toolbar) findViewById(R.id.wallet_toolbar), options);

        TextView txtState = findViewById(R.id.wallet_txt_state);
        if (recharge) {
            txtState.setText(success ? R.string.wallet_recharge_success : R.string.wallet_recharge_fail);
        } else {
            txtState.setText(success ? R.string.wallet_withdraw_success : R.string.wallet_withdraw_fail);
        }
        showAmount((TextView) findViewById(R.id.wallet_txt_amount), intent.getStringExtra(KEY_AMOUNT));
        String account = intent.getStringExtra(KEY_ACCOUNT);
        String detail = intent.getStringExtra(KEY_DETAIL);
        // Account comes first and detail second, with a newline only when both are present; with
        // neither, the detail view is empty.
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(account)) {
            text.append(account);
        }
        if (!TextUtils.isEmpty(detail)) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(detail);
        }
        ((TextView) findViewById(R.id.wallet_txt_detail)).setText(text);
        findViewById(R.id.wallet_btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Shared with PayStateActivity. The amount is shown as given after a ￥ prefix, with no
     * formatting, so "8.5" shows as ￥8.5; null or empty hides the view.
     */
    static void showAmount(TextView view, String amount) {
        if (TextUtils.isEmpty(amount)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText("￥" + amount);
        }
    }
}
