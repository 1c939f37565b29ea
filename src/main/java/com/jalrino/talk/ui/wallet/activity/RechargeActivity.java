/*
 * Recharges the wallet from a bank card. initView sets up the form and calls loadCards, which
 * fetches the user's cards and keeps the first one in card. recharge checks the amount, requires
 * that card and creates a bank recharge order. The order's type then picks the next screen: the
 * bank's web page, or SMSVerifyActivity with the card phone, amount and order id, which opens the
 * result page itself.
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
import com.jalrino.talk.bean.BankCardBean;
import com.jalrino.talk.ui.account.ApiUtils;
import com.jalrino.talk.ui.wallet.api2.WalletApi;
import com.jalrino.talk.ui.wallet.model.BankPayResponse;
import com.jalrino.talk.ui.x5.X5WebViewActivity;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.model.ToolBarOptions;

import java.math.BigDecimal;
import java.util.List;

/**
 * 钱包充值：用已绑定的银行卡充值（/bankcard/qusryMyBankCard 取卡，银行卡充值下单）。下单结果
 * type "1" 打开银行页面，type "2" 进入短信验证页。
 */
public class RechargeActivity extends BaseActivity {

    private TextView txtCard;
    private EditText edtAmount;
    /**
     * Stays null until loadCards gets a non-empty list, and recharge refuses to run while it is
     * null.
     */
    private BankCardBean.ResultDataEntity.ListEntity card;

    @Override
    public int getLayoutId() {
        return R.layout.wallet_activity_recharge;
    }

    @Override
    public void initPresenter() {
    }

    @Override
    public void initView() {
        ToolBarOptions options = new ToolBarOptions();
        options.titleId = R.string.wallet_title_recharge;
        setToolBar((Toolbar) findViewById(R.id.wallet_toolbar), options);
        txtCard = findViewById(R.id.wallet_txt_card);
        edtAmount = findViewById(R.id.wallet_edt_amount);
        // Shown until a card loads, and left in place when the list is empty or the request fails.
        txtCard.setText(R.string.wallet_no_bank_card);
        findViewById(R.id.wallet_btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recharge();
            }
        });
        loadCards();
    }

    private void loadCards() {
        WalletApi.getBankCards(this, new ApiUtils.ResultCallback<BankCardBean>() {
            @Override
            public void onSuccess(BankCardBean result) {
                // The response can arrive after the user has left; isFinishing stops a view update
                // on a closing screen.
                if (isFinishing() || result == null || result.getResultData() == null) {
                    return;
                }
                List<BankCardBean.ResultDataEntity.ListEntity> list = result.getResultData().getList();
                // Only the first card is used; a null first entry leaves the screen without a
                // card.
                if (list != null && !list.isEmpty() && list.get(0) != null) {
                    card = list.get(0);
                    txtCard.setText(getString(R.string.wallet_bank_card_label) + "  " + (card.getBankName() == null ? "" : card.getBankName()));
                }
            }

            @Override
            public void onFailed(String code, String msg) {
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.show(msg);
                }
            }
        });
    }

    /**
     * Example: "10" and "0.01" pass, while "0", "-5", "abc", empty and null fail; text BigDecimal
     * cannot parse throws NumberFormatException, which counts as invalid.
     */
    static boolean isAmount(String money) {
        try {
            return !TextUtils.isEmpty(money) && new BigDecimal(money).compareTo(BigDecimal.ZERO) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private void recharge() {
        final String money = edtAmount.getText().toString().trim();
        if (!isAmount(money)) {
            ToastUtils.show(getString(R.string.wallet_amount_invalid));
            return;
        }
        // A card without a card id is treated as no card.
        if (card == null || TextUtils.isEmpty(card.getCardId())) {
            ToastUtils.show(getString(R.string.wallet_no_bank_card));
            return;
        }
        // Captured before the request so the SMS screen shows the card's reserved phone.
        final String phone = card.getPhone();
        DialogMaker.showProgressDialog(this, "", false);
        WalletApi.bankCardRecharge(this, money, card.getCardId(), new ApiUtils.ResultCallback<BankPayResponse>() {
            @Override
            public void onSuccess(BankPayResponse data) {
                DialogMaker.dismissProgressDialog();
                if (data == null || data.getResultData() == null) {
                    return;
                }
                BankPayResponse.ResultDataEntity result = data.getResultData();
                // Type "1" with a URL opens the web view, and type "2" with data opens SMS
                // verification; any other response only closes the dialog.
                if (TextUtils.equals("1", result.getType()) && !TextUtils.isEmpty(result.getUrl())) {
                    Intent intent = new Intent(RechargeActivity.this, X5WebViewActivity.class);
                    intent.putExtra("data", result.getUrl());
                    intent.putExtra("title", "");
                    intent.putExtra("go_back", false);
                    startActivity(intent);
                } else if (TextUtils.equals("2", result.getType()) && result.getData() != null) {
                    Intent intent = new Intent(RechargeActivity.this, SMSVerifyActivity.class);
                    intent.putExtra("PHONE", phone);
                    // When the server returns no balance, the typed amount is passed on and ends
                    // up on the result screen.
                    intent.putExtra("BALANCE", TextUtils.isEmpty(result.getData().getBalance()) ? money : result.getData().getBalance());
                    intent.putExtra("OUTORDERID", result.getData().getOutOrderId());
                    // false marks a recharge, so SMSVerifyActivity ends on StateActivity rather
                    // than PayStateActivity.
                    intent.putExtra("CONSUME", false);
                    startActivity(intent);
                }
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
}
