/*
 * Shows the result of a payment. start packs the outcome, the amount in cents, the order data and
 * the product name into extras, and initView reads them back to set the state text, the yuan
 * amount and the product line.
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
import com.jalrino.talk.utils.AmountUtil;
import com.netease.nim.uikit.model.ToolBarOptions;

/**
 * 网页收银台的支付结果页：成功或失败、金额与商品名。金额按调用方传入的“分”给出，页面以元显示。
 * payMode、orderId 与 extra 随页面保留，供结果页之后的页面读取。
 */
public class PayStateActivity extends BaseActivity {

    /**
     * Extra keys shared by start and initView; changing one side without the other loses that
     * value.
     */
    public static final String KEY_SUCCESS = "SUCCESS";
    public static final String KEY_AMOUNT = "AMOUNT";
    public static final String KEY_PAY_MODE = "PAY_MODE";
    public static final String KEY_ORDER_ID = "ORDER_ID";
    public static final String KEY_PRODUCT_NAME = "PRODUCT_NAME";
    public static final String KEY_EXTRA = "EXTRA";

    /**
     * A null context starts nothing.
     */
    public static void start(Context context, boolean success, String amount, String payMode, String orderId,
                             String productName, String extra) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, PayStateActivity.class);
        intent.putExtra(KEY_SUCCESS, success);
        intent.putExtra(KEY_AMOUNT, amount);
        intent.putExtra(KEY_PAY_MODE, payMode);
        intent.putExtra(KEY_ORDER_ID, orderId);
        intent.putExtra(KEY_PRODUCT_NAME, productName);
        intent.putExtra(KEY_EXTRA, extra);
        // A context that is not an Activity, such as the Application, has no task to join, so
        // Android needs FLAG_ACTIVITY_NEW_TASK to start the screen.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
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
        // A missing flag reads as false, so an intent without it shows the failure text.
        boolean success = intent.getBooleanExtra(KEY_SUCCESS, false);
        ToolBarOptions options = new ToolBarOptions();
        options.titleId = R.string.wallet_title_pay_result;
        setToolBar((Toolbar) findViewById(R.id.wallet_toolbar), options);
        ((TextView) findViewById(R.id.wallet_txt_state)).setText(success ? R.string.wallet_pay_success : R.string.wallet_pay_fail);
        String cents = intent.getStringExtra(KEY_AMOUNT);
        // Null or empty amounts go to showAmount untouched, which hides the view; otherwise cents
        // are divided by "100" through AmountUtil before showAmount adds the ￥ prefix, so "1250"
        // stands for 12.5.
        StateActivity.showAmount((TextView) findViewById(R.id.wallet_txt_amount), TextUtils.isEmpty(cents) ? cents : AmountUtil.divide(cents, "100"));
        String productName = intent.getStringExtra(KEY_PRODUCT_NAME);
        ((TextView) findViewById(R.id.wallet_txt_detail)).setText(TextUtils.isEmpty(productName) ? "" : productName);
        findViewById(R.id.wallet_btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
