/*
 * Sends money to the chat partner whose id arrives in the mSessionID extra. The confirm button
 * runs transfer, which checks the amount and sends users without an open wallet to the
 * authorization screen. Otherwise it asks TransferService for an order string. A non-empty order
 * string is passed to WalletPay.evoke with the stored wallet id, and the shared
 * evokeResultListener decides whether the screen closes or shows the wallet's message.
 */
package com.jalrino.talk.ui.transfer.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.fenretix.sdk.wepay.interfaces.AuthType;
import com.fenretix.sdk.wepay.interfaces.OnEvokeResultListener;
import com.fenretix.sdk.wepay.interfaces.OnEvokeResultListenerAdapter;
import com.fenretix.sdk.wepay.interfaces.Status;
import com.fenretix.sdk.wepay.interfaces.WalletPay;
import com.jalrino.common.utils.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.config.AppConstants;
import com.jalrino.talk.ui.api.ServerApi;
import com.jalrino.talk.ui.api.UserPrefs;
import com.jalrino.talk.ui.balancewallet.activity.BalanceWalletAuthorizationActivity;
import com.jalrino.talk.ui.remote.transfer.TransferService;
import com.jalrino.talk.utils.DecimalMath;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.model.ToolBarOptions;
import com.selbelia.mpImSdk.DataBase.Entities.FriendBean;
import com.selbelia.mpImSdk.Remote.ChatManager;

/**
 * 转账：从余额钱包（首信易账户）给会话对方（extra "mSessionID"）转账。下单后由首信易收银台付款，
 * 与发红包相同；钱包未开通时先去开通页。
 */
public class TransferActivity extends BaseActivity {

    /**
     * Partner id from the intent; when it is empty, every transfer attempt stops at the amount
     * check.
     */
    private String sessionId;
    private EditText edtAmount;
    private EditText edtNote;

    /**
     * Kept as one field so the same object can be removed both after a final result and in
     * onDestroy.
     */
    private final OnEvokeResultListener evokeResultListener = new OnEvokeResultListenerAdapter() {
        @Override
        public void onRedPacketResult(Status status, String msg) {
            // A cancel returns before the removal below, so the listener stays registered and the
            // screen stays open.
            if (Status.CANCEL == status) {
                return;
            }
            WalletPay.removeOnEvokeResultListener(this);
            // SUCCESS, PROCESS and SEND all count as a sent transfer and close the screen; any
            // other status keeps it open and shows msg only if it is non-empty.
            if (Status.SUCCESS == status || Status.PROCESS == status || Status.SEND == status) {
                finish();
            } else if (!TextUtils.isEmpty(msg)) {
                ToastUtils.show(msg);
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.wallet_activity_transfer;
    }

    @Override
    public void initPresenter() {
        sessionId = getIntent().getStringExtra("mSessionID");
    }

    @Override
    public void initView() {
        ToolBarOptions options = new ToolBarOptions();
        options.titleId = R.string.wallet_title_transfer;
        setToolBar((Toolbar) findViewById(R.id.wallet_toolbar), options);
        FriendBean friend = ChatManager.Instance().getLocalFriendInfo(sessionId);
        // Falls back to the raw session id when there is no local friend record or it has no
        // display name.
        String name = friend != null && !TextUtils.isEmpty(friend.getDisplay_name()) ? friend.getDisplay_name() : sessionId;
        ((TextView) findViewById(R.id.wallet_txt_target)).setText(getString(R.string.wallet_transfer_to, name));
        edtAmount = findViewById(R.id.wallet_edt_amount);
        edtNote = findViewById(R.id.wallet_edt_note);
        findViewById(R.id.wallet_btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                transfer();
            }
        });
    }

    private void transfer() {
        String money = edtAmount.getText().toString().trim();
        // Example: an empty field or "0" gets the error toast before any network call.
        if (TextUtils.isEmpty(sessionId) || TextUtils.isEmpty(money) || DecimalMath.isLessOrEqual(money, "0")) {
            ToastUtils.show("转账金额错误！");
            return;
        }
        // The wallet counts as open only when the stored bind state is exactly "1" and a wallet id
        // is stored; otherwise no order is created.
        if (!TextUtils.equals("1", UserPrefs.getSxyBindState()) || TextUtils.isEmpty(UserPrefs.getSxyWalletId())) {
            Bundle b = new Bundle();
            b.putBoolean("KEY_TAG", false);
            startActivity(BalanceWalletAuthorizationActivity.class, b);
            return;
        }
        // Non-cancelable; both server callbacks dismiss it.
        DialogMaker.showProgressDialog(this, "", false);
        TransferService.INSTANCE.createTransfer(sessionId, money, edtNote.getText().toString().trim(),
                new ServerApi.ResultCallback<String>() {
                    @Override
                    public void onSuccess(String orderInfo) {
                        DialogMaker.dismissProgressDialog();
                        if (!TextUtils.isEmpty(orderInfo)) {
                            // The wallet id is read again here when the order arrives; an empty
                            // order string only closes the dialog.
                            WalletPay.evoke(AppConstants.pushAppId, UserPrefs.getSxyWalletId(), orderInfo, AuthType.REDPACKET, evokeResultListener);
                        }
                    }

                    @Override
                    public void onFailed(String code, String message) {
                        DialogMaker.dismissProgressDialog();
                        ToastUtils.show(message);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Also removed here because the callback skips removal on cancel; this covers leaving
        // after a cancel or before any result.
        WalletPay.removeOnEvokeResultListener(evokeResultListener);
        super.onDestroy();
    }
}
