/*
 * Runs the balance recharge screen. The amount to pay is kept in cMoney as a decimal string: a
 * grid selection seeds it, and each edit to the custom field rewrites it after trimming to two
 * decimals and capping it at MaxRechargeSum. Tapping pay shows a progress dialog and requests a
 * pre-order for cMoney. A successful response evokes the WalletPay SDK with the returned token and
 * keeps the request id in mTradeNo. The SDK's recharge result then opens BalanceStateActivity with
 * the amount and trade number, and onResume refreshes the shown balance from BalanceCache.
 */
package com.jalrino.talk.ui.balancewallet.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.fenretix.sdk.wepay.interfaces.AuthType;
import com.fenretix.sdk.wepay.interfaces.OnEvokeResultListener;
import com.fenretix.sdk.wepay.interfaces.OnEvokeResultListenerAdapter;
import com.fenretix.sdk.wepay.interfaces.Status;
import com.fenretix.sdk.wepay.interfaces.ToolBarBackColorStyle;
import com.fenretix.sdk.wepay.interfaces.WalletPay;
import com.fenretix.sdk.wepay.platform.decoration.WidgetCate;
import com.fenretix.sdk.wepay.platform.decoration.impl.WidgetDecorationImpl;
import com.jalrino.common.util.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.config.AppConstants;
import com.jalrino.talk.ui.wallet.api.RedPacketApi;
import com.jalrino.talk.ui.balancewallet.bean.RechargePreOrderResponse;
import com.jalrino.talk.ui.api.ApiUrls;
import com.jalrino.talk.ui.api.ServerApi;
import com.jalrino.talk.ui.api.UserPrefs;
import com.jalrino.talk.ui.wallet.BalanceCache;
import com.jalrino.talk.ui.x5.X5WebViewActivity;
import com.jalrino.talk.utils.DecimalMath;
import com.jalrino.talk.widget.SquaresCustomGridView;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.model.ToolBarOptions;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 充值页面
 */

public class BalanceRechargeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Upper limit for a typed amount, compared as a decimal string through DecimalMath; it is also
     * the text written back into the field when the limit is passed.
     */
    private static final String MaxRechargeSum = "5000";

    /**
     * Amount sent to the pre-order request and shown on the result page. The grid selection sets
     * it in initData, and the text watcher rewrites it on every edit.
     */
    private String cMoney;
    /**
     * Request id of the latest pre-order response. It is assigned inside the evoke argument list,
     * so it is set before the SDK can report a result.
     */
    private String mTradeNo;
    /**
     * Cached balance as a plain string, reread on every onResume.
     */
    private String remainingSum;

    @BindView(im.mina.chat.R.id.mToolbar)
    Toolbar mToolbar;
    @BindView(R.id.txt_unit)
    TextView txtUnit;
    @BindView(R.id.edt_custom)
    EditText edtCustom;
    @BindView(R.id.txt_remaining_sum)
    TextView txtRemainingSum;
    @BindView(R.id.sqv_fixed_amount)
    SquaresCustomGridView sqvFixedAmount;
    @BindView(R.id.btn_pay)
    Button btnPay;
    @BindView(R.id.activity_recharge)
    LinearLayout activityRecharge;

    @Override
    public int getLayoutId() {
        return R.layout.activity_balance_recharge;
    }

    @Override
    public void initPresenter() {
        // initPresenter only seeds cMoney from the grid's current amount; no presenter is created
        // here.
        initData();
    }

    private void initData() {
    if (sqvFixedAmount != null) {
    cMoney = sqvFixedAmount.getCurrentMoney().toString();
    }
    }

    @Override
    public void initView() {
        // 关闭随机键盘
        WalletPay.setRandomKeyboard(false);
        // 设置钱包按钮和标题栏的配色
        List<WidgetDecorationImpl> widgetDecorationImpls = new ArrayList<>(Arrays.asList(
                new WidgetDecorationImpl(WidgetCate.BUTTON, "#556eb0", "#FFFFFF"),
                new WidgetDecorationImpl(WidgetCate.TITLE_BAR, "#FFFFFF", "#000000")));
        // These are set on WalletPay before any evoke call, so the SDK screens opened later use
        // these colours and the black back image.
        WalletPay.setWidgetDecoration(widgetDecorationImpls);
        WalletPay.setToolBarBackImg(ToolBarBackColorStyle.BLACK);

        ToolBarOptions options = new ToolBarOptions();
        setToolBar(mToolbar, options);

        // This runs before the TextWatcher is attached, so filling the field here does not touch
        // cMoney; initData has already set it.
        initMoneyView();

        if (btnPay != null) {
            btnPay.setOnClickListener(this);
        }
        List<BigDecimal> list = null;
        if (sqvFixedAmount != null) {
            list = sqvFixedAmount.getData();
        }
        if (edtCustom != null) {
            final ArrayList<BigDecimal> finalList = new ArrayList<>();

            if (list != null) {
                finalList.addAll(list);
            }
            edtCustom.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
// 小数点后最多保留两位
                    String temp = editable.toString();
                    // Only a dot after at least one digit triggers the trim. For "12.345", posDot
                    // is 2 and 6 - 2 - 1 = 3 > 2, so delete(5, 6) leaves "12.34". The edit
                    // re-enters this watcher until at most two decimals remain.
                    int posDot = temp.indexOf(".");
                    if (posDot > 0) {
                        if (temp.length() - posDot - 1 > 2) {
                            editable.delete(posDot + 3, posDot + 4);
                        }
                    }
                    try {
                        // Empty text gives "0.00". Otherwise the value is truncated, not rounded,
                        // so "12.349" becomes "12.34".
                        cMoney = TextUtils.isEmpty(editable.toString()) ? "0.00" : new BigDecimal(editable.toString()).setScale(2, RoundingMode.DOWN).toString();
                    } catch (Exception e) {
                        // For text BigDecimal cannot parse, such as a lone ".", cMoney keeps the
                        // raw text.
                        cMoney = !TextUtils.isEmpty(editable.toString()) ? editable.toString() : "0.00";
                        e.printStackTrace();
                    }

                    // For "6000", cMoney is "6000.00", which is at least 1 and above 5000, so the
                    // toast shows and the text becomes "5000". That replace re-runs the watcher
                    // and sets cMoney to "5000.00".
                    if (!TextUtils.isEmpty(editable.toString()) && DecimalMath.isGreaterOrEqual(cMoney, "1") && DecimalMath.isGreaterThan(cMoney, MaxRechargeSum)) {
                        ToastUtils.showToast("最大充值金额 5000 元！");
                        editable.replace(0, editable.length(), MaxRechargeSum);
                    }
                }
            });
        }
        if (sqvFixedAmount != null) {
            sqvFixedAmount.setmItemClickListener(new SquaresCustomGridView.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    if (edtCustom != null) {
                        // Only grid position 5 enables the field and brings up the keyboard; every
                        // other position disables it.
                        edtCustom.setEnabled(position == 5);
                        if (position == 5) {
                            edtCustom.requestFocus();
                            KeyboardUtils.showSoftInput(edtCustom);
                        }
                    }
                    // The watcher is attached by now, so refilling the field from the grid also
                    // updates cMoney through afterTextChanged.
                    initMoneyView();
                }

                @Override
                public void onAmountSelected(String amount) {
                }
            });
        }
    }

    private void initMoneyView() {
        if (edtCustom != null) {
            if (sqvFixedAmount != null) {
                // A null current amount gives empty text, which the watcher turns into a cMoney of
                // "0.00".
                edtCustom.setText(sqvFixedAmount.getCurrentMoney() != null ? String.valueOf(sqvFixedAmount.getCurrentMoney().toString()) : "");
            }
            // Puts the cursor after the filled-in amount.
            edtCustom.setSelection(edtCustom.getText().length());
        }
    }

    /**
     * 充值即时请求充值预下单
     */
    private void rechargePreOrder() {
        // cMoney is sent exactly as the watcher or initData last stored it.
        RedPacketApi.requestRechargePreOrder(cMoney, true, new ServerApi.ResultCallback<RechargePreOrderResponse>() {
            @Override
            public void onSuccess(RechargePreOrderResponse result) {
                if (result != null && result.getResultData() != null) {
                    // Nothing is evoked when the response or its result data is null. The request
                    // id is stored in mTradeNo as an argument, before evoke runs.
                    WalletPay.evoke(AppConstants.pushAppId, UserPrefs.getSxyWalletId(), result.getResultData().getToken(), AuthType.RECHARGE, mOnEvokeResultListener, mTradeNo = result.getResultData().getRequestId());
                }
            }

            @Override
            public void onFailed(String errorCode, String errorMsg) {
                // The server's failure message is shown as a toast.
                ToastUtils.showToast(errorMsg);
            }
        });
    }

    /**
     * Passed to WalletPay.evoke. Every status removes it after handling, cancel included.
     */
    private OnEvokeResultListener mOnEvokeResultListener = new OnEvokeResultListenerAdapter() {
        @Override
        public void onRechargeResult(Status status, String msg) {
            super.onWithholdingResult(status, msg);

            // A cancel opens no result page and removes this listener. SUCCESS, PROCESS
            // and SEND all open the result page as a success. The amount shown is cMoney truncated
            // to two decimals.
            if (Status.CANCEL == status) {
                WalletPay.removeOnEvokeResultListener(this);
                return;
            }
            //跳转充值结果页
            BalanceStateActivity.start(BalanceRechargeActivity.this, 1, (Status.SUCCESS == status || Status.PROCESS == status || Status.SEND == status), new BigDecimal(cMoney).setScale(2, RoundingMode.DOWN).toString(), UserPrefs.getPhone(), mTradeNo);

            //移除结果监听器
            WalletPay.removeOnEvokeResultListener(this);
        }
    };

    /**
     * 跳转到充值须知
     */
    public void onBankRechargeNotice(View view) {
        // Opens the recharge help page in X5WebViewActivity, with the title and the URL built from
        // ApiUrls.H5_BASE_URL as extras.
        Intent intent = new Intent(BalanceRechargeActivity.this, X5WebViewActivity.class);
        intent.putExtra("title", "Mina常见充值问题解答");
        intent.putExtra("url", ApiUrls.H5_BASE_URL + "recharge.html");
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_pay) {
            // The progress dialog is shown before the pre-order request starts.
            DialogMaker.showProgressDialog(BalanceRechargeActivity.this, "");
            rechargePreOrder();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sqvFixedAmount != null) {
            // Lets the amount grid free its resources when the screen is destroyed.
            sqvFixedAmount.release();
        }
    }

    @Override
    protected void onResume() {
        try {
            // toPlainString avoids exponent notation, so the string stays parseable below.
            remainingSum = BalanceCache.getBalance2().toPlainString();
            if (txtRemainingSum != null) {
                // Shows two decimals truncated, e.g. "12.349" shows as "12.34"; an empty string
                // shows "0.00".
                txtRemainingSum.setText("当前余额:￥" + (TextUtils.isEmpty(remainingSum) ? "0.00" : new BigDecimal(remainingSum).setScale(2, RoundingMode.DOWN)));
            }
        } catch (NumberFormatException e) {
            if (txtRemainingSum != null) {
                // If the cached string is not a valid number, it is shown unformatted.
                txtRemainingSum.setText("当前余额:￥" + remainingSum);
            }
        }
        // super.onResume runs after the balance label is updated.
        super.onResume();
    }
}
