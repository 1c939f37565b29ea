/*
 * Shows the server's payment-limit message. On confirm, it sends the same red-packet order again
 * with the stored temp-confirm value, then opens the wallet payment with the order info that comes
 * back. Companion.start stores every order parameter as an intent extra, and confirm reads them
 * back unchanged. The confirm button is disabled while a request or payment is in flight and
 * re-enabled on each failure or cancel path. The result listener is passed to evoke and is removed
 * after a final result and in onDestroy.
 */
package com.jalrino.talk.ui.transfer.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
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
import com.jalrino.talk.ui.sxywallet.api.SxyRedPacketApi;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.model.ToolBarOptions;

/**
 * 支付安全提醒：红包被支付限额拦下（4041）时，展示服务端的提醒；用户确认后带 temp_confirm 重新下单，
 * 再由首信易收银台付款。参数与发红包页的首信易下单相同（type "1" 单聊、"2" 群、"3" 专属）。
 */
public class PaySecurityWarnActivity extends BaseActivity {

    /**
     * Extra keys shared by Companion.start and confirm; renaming one side only would make confirm
     * read null for that value.
     */
    private static final String KEY_TYPE = "TYPE";
    private static final String KEY_MONEY = "MONEY";
    private static final String KEY_NUM = "NUM";
    private static final String KEY_TID = "TID";
    private static final String KEY_ACCID = "ACCID";
    private static final String KEY_NOTE = "NOTE";
    private static final String KEY_MESSAGE = "MESSAGE";
    private static final String KEY_TEMP_CONFIRM = "TEMP_CONFIRM";

    /** Opens the screen (the Kotlin-style companion its callers use). */
    public static final Companion Companion = new Companion();

    /**
     * The private constructor limits it to the single static instance.
     */
    public static final class Companion {
        private Companion() {
        }

        public void start(Activity activity, String type, String money, String num, String tid, String accid,
                          String note, String message, String tempConfirm) {
            // A null activity is ignored silently, so no screen opens.
            if (activity == null) {
                return;
            }
            Intent intent = new Intent(activity, PaySecurityWarnActivity.class);
            intent.putExtra(KEY_TYPE, type);
            intent.putExtra(KEY_MONEY, money);
            intent.putExtra(KEY_NUM, num);
            intent.putExtra(KEY_TID, tid);
            intent.putExtra(KEY_ACCID, accid);
            intent.putExtra(KEY_NOTE, note);
            intent.putExtra(KEY_MESSAGE, message);
            // tempConfirm is passed through untouched and becomes the temp-confirm argument of the
            // repeated order.
            intent.putExtra(KEY_TEMP_CONFIRM, tempConfirm);
            activity.startActivity(intent);
        }
    }

    private Button btnConfirm;

    /**
     * SUCCESS, PROCESS and SEND close the screen. CANCEL only re-enables the button. Any other
     * status re-enables the button and shows the message when there is one.
     */
    private final OnEvokeResultListener evokeResultListener = new OnEvokeResultListenerAdapter() {
        @Override
        public void onRedPacketResult(Status status, String msg) {
            // Returns before the listener is removed, so it stays attached for the next tap;
            // onDestroy removes it in the end.
            if (Status.CANCEL == status) {
                btnConfirm.setEnabled(true);
                return;
            }
            WalletPay.removeOnEvokeResultListener(this);
            // PROCESS and SEND are treated like SUCCESS, so the screen closes without waiting for
            // a final payment outcome.
            if (Status.SUCCESS == status || Status.PROCESS == status || Status.SEND == status) {
                finish();
            } else {
                btnConfirm.setEnabled(true);
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.show(msg);
                }
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.wallet_activity_auth_state;
    }

    @Override
    public void initPresenter() {
    }

    @Override
    public void initView() {
        ToolBarOptions options = new ToolBarOptions();
        options.titleString = "支付安全提醒";
        setToolBar((Toolbar) findViewById(R.id.wallet_toolbar), options);
        // A missing message shows as empty text rather than the string "null".
        String message = getIntent().getStringExtra(KEY_MESSAGE);
        ((TextView) findViewById(R.id.wallet_txt_state)).setText(message == null ? "" : message);
        btnConfirm = findViewById(R.id.wallet_btn_start);
        btnConfirm.setText(R.string.wallet_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
    }

    private void confirm() {
        Intent intent = getIntent();
        // The button is disabled before the request goes out, so a second tap cannot send a second
        // order while the first is pending.
        btnConfirm.setEnabled(false);
        DialogMaker.showProgressDialog(this, "", false);
        // Passes the extras in this order: type, money, num, tid, accid, note, temp-confirm. An
        // extra that was never set is sent as null.
        SxyRedPacketApi.sendRedPacket(intent.getStringExtra(KEY_TYPE), intent.getStringExtra(KEY_MONEY), intent.getStringExtra(KEY_NUM),
                intent.getStringExtra(KEY_TID), intent.getStringExtra(KEY_ACCID), intent.getStringExtra(KEY_NOTE),
                intent.getStringExtra(KEY_TEMP_CONFIRM), new ServerApi.ResultCallback<String>() {
                    @Override
                    public void onSuccess(String orderInfo) {
                        DialogMaker.dismissProgressDialog();
                        // Empty order info opens no payment; the button is re-enabled and no
                        // message is shown.
                        if (TextUtils.isEmpty(orderInfo)) {
                            btnConfirm.setEnabled(true);
                            return;
                        }
                        // Uses the app id, the stored wallet id and the returned order info, with
                        // evokeResultListener receiving the result.
                        WalletPay.evoke(AppConstants.pushAppId, UserPrefs.getSxyWalletId(), orderInfo, AuthType.REDPACKET, evokeResultListener);
                    }

                    @Override
                    public void onFailed(String code, String message) {
                        // On failure, the dialog closes, the button becomes tappable again and the
                        // server's message is shown.
                        DialogMaker.dismissProgressDialog();
                        btnConfirm.setEnabled(true);
                        ToastUtils.show(message);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Removes the listener before teardown, so a late payment result does not reach this
        // destroyed screen's button.
        WalletPay.removeOnEvokeResultListener(evokeResultListener);
        super.onDestroy();
    }
}
