/*
 * Sends a red packet into a one-to-one chat or a group, chosen by extras that initData reads
 * before initView builds the form. Two text watchers turn the amount and count fields into mCrash
 * and mCount, show hints, and enable the pay button only while the amount limit, the per-packet
 * minimum and the wallet balance allow it. Tapping pay takes one of two routes: when bSxyPay is
 * set, SxyRedPacketApi returns an order that WalletPay.evoke completes; otherwise a password
 * dialog or the fingerprint flow ends in an AuthRepository send. mLock acts as a busy flag shared
 * by all send paths, and each one releases it in its callbacks. Every successful send finishes the
 * activity.
 */
package com.jalrino.talk.ui.redpacket.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.fenretix.sdk.wepay.interfaces.AuthType;
import com.fenretix.sdk.wepay.interfaces.OnEvokeResultListener;
import com.fenretix.sdk.wepay.interfaces.OnEvokeResultListenerAdapter;
import com.fenretix.sdk.wepay.interfaces.Status;
import com.fenretix.sdk.wepay.interfaces.ToolBarBackColorStyle;
import com.fenretix.sdk.wepay.interfaces.WalletPay;
import com.fenretix.sdk.wepay.platform.decoration.WidgetCate;
import com.fenretix.sdk.wepay.platform.decoration.impl.WidgetDecorationImpl;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.selbelia.mpImSdk.DataBase.Entities.GroupMemberDb;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.selbelia.mpImSdk.Remote.GetGroupMemberListCallBack;
import com.jalrino.common.utils.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.config.AppConstants;
import com.jalrino.talk.payment.PaymentCancelListener;
import com.jalrino.talk.payment.PaymentManager;
import com.jalrino.talk.payment.PaymentResultListener;
import com.jalrino.talk.soter.model.FingerprintPaymentRequestBean;
import com.jalrino.talk.ui.api.ServerApi;
import com.jalrino.talk.ui.api.UserPrefs;
import com.jalrino.talk.ui.balancewallet.activity.BalanceWalletAuthorizationActivity;
import com.jalrino.talk.ui.balancewallet.bean.SxyWalletSwitchResponse;
import com.jalrino.talk.ui.pay.data.AuthRepository;
import com.jalrino.talk.ui.pay.data.ErrorDialogHelper;
import com.jalrino.talk.ui.pay.data.RedPacketRecorder;
import com.jalrino.talk.ui.sxywallet.api.SxyRedPacketApi;
import com.jalrino.talk.ui.wallet.SwitchCache;
import com.jalrino.talk.ui.transfer.activity.PaySecurityWarnActivity;
import com.jalrino.talk.ui.wallet.activity.RechargeActivity;
import com.jalrino.talk.ui.wallet.activity.SetPayPsdActivity;
import com.jalrino.talk.ui.wallet.model.SendRedpacketResponse;
import com.jalrino.talk.utils.BaseUtil;
import com.jalrino.talk.utils.DecimalMath;
import com.jalrino.talk.widget.MyToolbar;
import com.jalrino.talk.widget.PayPasswordDialog;
import com.jalrino.talk.widget.PayPsdInputView;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.contact_selector.activity.ContactSelectNewActivity;
import com.netease.nim.uikit.model.ToolBarOptions;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class MergedSendRedPacketActivity extends BaseActivity {

    @BindView(im.mina.chat.R.id.mToolbar)
    MyToolbar mToolbar;

    @BindView(R.id.edt_crash)
    EditText edtCrash;

    @BindView(R.id.txt_payment)
    TextView txt_payment;

    @BindView(R.id.txt_crash_hint)
    TextView txtCrashHint;

    @BindView(R.id.edt_count)
    EditText edtCount;

    @BindView(R.id.rel_select_payment)
    RelativeLayout rel_select_payment;

    @BindView(R.id.rel_select_user)
    RelativeLayout relSelectUser;

    @BindView(R.id.txt_user_name)
    TextView txtUserName;

    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.txt_hint)
    TextView txtHint;

    @BindView(R.id.rel_crash)
    RelativeLayout relCrash;

    @BindView(R.id.rel_count)
    RelativeLayout relCount;

    @BindView(R.id.txt_count_hint)
    TextView txtCountHint;

    @BindView(R.id.edt_blessings)
    EditText edtBlessings;

    @BindView(R.id.btn_pay)
    Button btnPay;

    @BindView(R.id.txt_directional_red_packet__hint)
    TextView txt_directional_red_packet__hint;

    @BindView(R.id.activity_send_red_packet)
    LinearLayout activity_send_red_packet;

    @BindView(R.id.txt_total_crash)
    TextView txtTotalCrash;

    @BindView(R.id.txt_unit_count)
    TextView txtUnitCount;
    @BindView(R.id.txt_unit)
    TextView txtUnit;

    /**
     * Log tag, used only by the failure log in sendSxyRedPacket.
     */
    private String TAG = "xjxjxj";

    /**
     * Serves as the request code both when this screen is launched and when the member picker is
     * opened, so onActivityResult treats every result under this code as a member selection.
     */
    public static final int REQ_SEND_RED_PACKET = 1;


    /**
     * Works as a busy flag, not a cross-thread lock: each send method returns early while
     * isLocked() is true. A ReentrantLock would let the same thread acquire it again, so that
     * check is what blocks a second send.
     */
    private ReentrantLock mLock = new ReentrantLock();
    /**
     * True for a one-to-one chat (the default when KEY_TAG is absent); false switches the form to
     * group mode with a count and a member picker.
     */
    private boolean single = true;
    /**
     * Amount exactly as typed; "0.00" when the field is empty. It can hold partial input such as
     * "." or "0.", which is why the BigDecimal parses below are guarded.
     */
    private String mCrash = "0.00";
    /**
     * Number of packets; 0 while the count field is empty. It keeps its old value when the text
     * cannot be parsed as an int.
     */
    private int mCount = 1;
    /**
     * Wallet balance as a decimal string, reloaded from UserPrefs in each onResume and compared
     * against mCrash with DecimalMath.
     */
    private String remainingSum = "0.00";
    private String sessionId;
    /**
     * Group size from the launcher; used only to fill the count hint.
     */
    private int numberOfTeam = 0;
    /**
     * When true, the enable rules skip both the MaxRedPacketSum cap and the balance check, and pay
     * goes through sendSxyRedPacket. It is set from the switch cache in initView and by the row
     * picked in the payment sheet.
     */
    private boolean bSxyPay = false;
    /**
     * Passed through unchanged to every AuthRepository send and to the fingerprint pay call.
     */
    private boolean mNewest = false;

    /**
     * Pay-limit dialog from showPayLimitDialog; onDestroy dismisses it if it is still showing.
     */
    private Dialog dialog;
    /**
     * Created lazily by getmBuilder, so isPaying() and pay() always work on the same builder.
     */
    private PaymentManager.PaymentRequestBuilder mBuilder;
    /**
     * Payment picker sheet, built on first use and reused after that.
     */
    private BottomSheetDialog mPaymentDialog;
    /**
     * Account id of the member picked as the only receiver. When it is null or empty, a group send
     * is an ordinary group packet rather than one aimed at a member.
     */
    private String mSelectMember;
    /**
     * Alias of the picked member. It is kept across picks when no member in the fetched list
     * matches.
     */
    private String showDisplayName = "";


    /**
     * Upper bound on the amount, compared as a decimal string and enforced only while bSxyPay is
     * false.
     */
    private static final String MaxRedPacketSum ="1000";
    public static final String KEY_TAG = "KEY_TAG";
    public static final String KEY_NEWEST = "KEY_NEWEST";
    public static final String KEY_SESSIONID = "KEY_SESSIONID";
    public static final String KEY_TEAM_NUMBER = "KEY_TEAM_NUMBER";
    /**
     * The context must be an Activity, because the cast below would fail otherwise; the result
     * comes back under REQ_SEND_RED_PACKET.
     */
    public static void startActivity(Context context, String sessionId, boolean isSingle, int number,boolean mNewest) {
        Intent intent = new Intent(context, MergedSendRedPacketActivity.class);
        intent.putExtra(KEY_TAG, isSingle);
        intent.putExtra(KEY_SESSIONID, sessionId);
        intent.putExtra(KEY_TEAM_NUMBER, number);
        intent.putExtra(KEY_NEWEST,mNewest);
        ((Activity) context).startActivityForResult(intent, REQ_SEND_RED_PACKET);
    }

    /**
     * Collects each member's mid, in list order, into a new list.
     */
    public ArrayList<String> getGroupMemberIdList(List<GroupMemberDb> teamMembers) {
        ArrayList<String> accounts = new ArrayList<>();
        for (GroupMemberDb member : teamMembers) {
            accounts.add(member.mid);
        }
        return accounts;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_merged_send_red_packet;
    }


    /**
     * initView reads single and numberOfTeam, so the extras loaded here must be in place before it
     * runs.
     */
    @Override
    public void initPresenter() {
        initData();
    }

    /**
     * An extra overwrites its field only when it is present, so a missing one keeps the default:
     * single true, numberOfTeam 0, sessionId null, mNewest false.
     */
    private void initData() {
        if (getIntent() != null) {
            if (getIntent().hasExtra(KEY_TAG)) {
                single = getIntent().getBooleanExtra(KEY_TAG, true);
            }
            if (getIntent().hasExtra(KEY_TEAM_NUMBER)) {
                numberOfTeam = getIntent().getIntExtra(KEY_TEAM_NUMBER, 0);
            }
            if (getIntent().hasExtra(KEY_SESSIONID)) {
                sessionId = getIntent().getStringExtra(KEY_SESSIONID);
            }
            if (getIntent().hasExtra(KEY_NEWEST)) {
                mNewest = getIntent().getBooleanExtra(KEY_NEWEST,false);
            }
        }
    }

    @Override
    public void initView() {

        // Static WalletPay settings for the SDK's own screens (keyboard, button and title-bar
        // colours, back icon), applied before any evoke call from this screen.
        WalletPay.setRandomKeyboard(false);
        List<WidgetDecorationImpl> impls = Arrays.asList(
                new WidgetDecorationImpl(WidgetCate.BUTTON, "#556eb0", "#FFFFFF"),
                new WidgetDecorationImpl(WidgetCate.TITLE_BAR, "#FFFFFF", "#000000")
        );
        WalletPay.setWidgetDecoration(new ArrayList<>(impls));
        WalletPay.setToolBarBackImg(ToolBarBackColorStyle.BLACK);

        setSwipeBackEnable(false);
        ToolBarOptions options = new ToolBarOptions();
        options.isNeedClose = true;
        options.isNeedNavigate = false;
        // Close hides the soft keyboard first, so it is not left open over the previous screen.
        setToolBar(mToolbar, options, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeyboard(false);
                finish();
            }
        });

        // In one-to-one mode the count row, the count hint, the member picker and the directional
        // hint are all hidden; a group shows all four.
        if (relCount != null) {
            relCount.setVisibility(single ? View.GONE : View.VISIBLE);
        }
        if (txtCountHint != null) {
            txtCountHint.setVisibility(single ? View.GONE : View.VISIBLE);
        }
        if (relSelectUser != null) {
            relSelectUser.setVisibility(single ? View.GONE : View.VISIBLE);
        }
        if (txt_directional_red_packet__hint != null) {
            txt_directional_red_packet__hint.setVisibility(single ? View.GONE : View.VISIBLE);
        }

        if (!single && txtCountHint != null) {
            txtCountHint.setText("群人数" + numberOfTeam + "人");
        }

        // Recomputes mCrash, the hint line, the total, the blessing hint and the pay button on
        // every change to the amount field.
        edtCrash.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String string = s.toString();
                // Example: "12.345" has pos 2 and three digits after the dot, so the character at
                // index 5 is deleted, leaving "12.34". Editing s here triggers this watcher again,
                // and the nested call sees the trimmed text.
                int pos = string.indexOf(".");
                // Keep at most two decimal places
                if (pos > 0 && (string.length() - pos - 1) > 2) {
                    s.delete(pos + 3, pos + 4);
                }
                // A leading dot becomes "0.", so ".5" turns into "0.5". The pos > 0 check above
                // skips that case, and this insert handles it.
                if (!TextUtils.isEmpty(s.toString()) && s.toString().startsWith(".")) {
                    s.insert(0, "0");
                }
                // An empty field counts as "0.00", so the comparisons below never parse an empty
                // string.
                mCrash = TextUtils.isEmpty(s.toString()) ? "0.00" : s.toString();
                // The minimum-amount warning applies only in one-to-one mode. It is held back for
                // "0", ".", "0." and "0.0", which can still grow into a valid amount such as
                // "0.01".
                if (!TextUtils.isEmpty(s.toString()) && single && DecimalMath.isLessThan(mCrash, "0.01")
                        && !TextUtils.equals(s.toString(),"0")
                        && !TextUtils.equals(s.toString(),".")
                        && !TextUtils.equals(s.toString(),"0.")
                        && !TextUtils.equals(s.toString(),"0.0")){
                    txtCrashHint.setText("红包最小金额为 0.01 元");
                    txtCrashHint.setTextColor(Color.RED);
                }else if(bSxyPay == false && DecimalMath.isGreaterThan(mCrash, MaxRedPacketSum)){
                    if(!TextUtils.equals(txtCrashHint.getText(),"红包最大金额为 "+MaxRedPacketSum+" 元")){
                        if (txtCrashHint != null) {
                            txtCrashHint.setText("红包最大金额为 "+MaxRedPacketSum+" 元");
                            txtCrashHint.setTextColor(Color.RED);
                        }
                    }
                }else if(bSxyPay == false && DecimalMath.isLessOrEqual(mCrash, MaxRedPacketSum) && DecimalMath.isGreaterThan(mCrash, remainingSum)) {
                    SpannableString message = new SpannableString("钱包余额不足，去充值");
                    if(!TextUtils.equals(txtCrashHint.getText(),message)){
                        if (txtCrashHint != null) {
                            // The span runs from index 7 to the end, covering the last three
                            // characters (the top-up words after the comma). Tapping them runs
                            // clickListener, which opens RechargeActivity.
                            message.setSpan(new ListenerClickSpan(clickListener), 7, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            txtCrashHint.setText(message);
                            txtCrashHint.setTextColor(getResources().getColor(R.color.im_text_secondary));
                            // Without LinkMovementMethod the TextView would not pass touches to
                            // the ClickableSpan.
                            txtCrashHint.setMovementMethod(LinkMovementMethod.getInstance());
                        }
                    }
                }else if(!TextUtils.isEmpty(s.toString()) && !single
                        && !TextUtils.equals(s.toString(),"0")
                        && !TextUtils.equals(s.toString(),".")
                        && !TextUtils.equals(s.toString(),"0.")
                        && !TextUtils.equals(s.toString(),"0.0")){
                    if (DecimalMath.isLessThan(mCrash, "0.01")
                            || (mCount != 0 && DecimalMath.isLessThan(DecimalMath.divideRoundDown(mCrash, mCount + ""), "0.01"))){
                        ToastUtils.show("单个红包不能低于 0.01 元！");
                    }else{
                        if (txtCrashHint != null) {
                            txtCrashHint.setText("");
                        }
                    }
                } else{
                    if (txtCrashHint != null) {
                        txtCrashHint.setText("");
                    }
                }

                // The total is truncated to two places: "12.5" shows as "￥12.50". A lone "."
                // cannot be parsed, so it is shown raw, and any other parse failure falls back to
                // the raw text.
                if (txtTotalCrash != null) {
                    try {
                        if(!TextUtils.equals(mCrash,".")){
                            BigDecimal bd = (new BigDecimal(mCrash)).setScale(2, RoundingMode.DOWN);
                            txtTotalCrash.setText("￥" + bd);
                        }else{
                            txtTotalCrash.setText("￥" + mCrash);
                        }
                    } catch (Exception e) {
                        txtTotalCrash.setText("￥" + mCrash);
                        e.printStackTrace();
                    }
                }

                if (edtBlessings != null) {
                    try {
                        // In one-to-one mode (mCrash not ".") the condition is true; otherwise it
                        // depends on mCount == 1. Either way a single packet gets its amount as
                        // the hint, e.g. "8.8" becomes "8.80", and that hint becomes the note when
                        // no blessing is typed.
                        if ((!TextUtils.equals(mCrash,".") && single) ? single : mCount == 1) {
                            if (DecimalMath.isGreaterThan(mCrash, "0")) {
                                BigDecimal bd = (new BigDecimal(mCrash)).setScale(2, RoundingMode.DOWN);
                                edtBlessings.setHint(bd.toString());
                            } else {
                                edtBlessings.setHint("恭喜发财，大吉大利");
                            }
                        } else {
                            edtBlessings.setHint("恭喜发财，大吉大利");
                        }
                    } catch (Exception e) {
                        edtBlessings.setHint("恭喜发财，大吉大利");
                        e.printStackTrace();
                    }
                }

                // Enabled when the amount is within the cap (or bSxyPay), meets the one-to-one
                // minimum or the group per-packet minimum with a positive count, and is within the
                // balance (or bSxyPay). Example: group, 1.00 over 3 packets with balance 5 gives
                // 0.33 each, so the button is enabled.
                btnPay.setEnabled(
                        ((bSxyPay || DecimalMath.isGreaterOrEqual(MaxRedPacketSum, mCrash)) && (single && DecimalMath.isGreaterOrEqual(mCrash, "0.01")
                                || !single && mCount > 0 && DecimalMath.isGreaterOrEqual(DecimalMath.divideRoundDown(mCrash, mCount + ""), "0.01")))
                                && ((bSxyPay == true)|| DecimalMath.isLessOrEqual(mCrash, remainingSum)));
            }
        });

        // Recomputes mCount, shows a toast, and refreshes the blessing hint, the member-picker
        // visibility and the pay button on every change to the count field.
        edtCount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // If parseInt throws, for example on a number too large for an int, the
                    // assignment is skipped and mCount keeps its previous value.
                    mCount = TextUtils.isEmpty(s.toString()) ? 0 : Integer.parseInt(s.toString());
                    // Only the first matching toast is shown: per-packet share below 0.01, then
                    // more than 50, then zero, then a missing amount.
                    if (!TextUtils.isEmpty(s.toString())
                            && mCount != 0
                            && !TextUtils.equals(mCrash, "0.00")
                            && DecimalMath.isLessThan(DecimalMath.divideRoundDown(mCrash, mCount + ""), "0.01")) {
                        ToastUtils.show("单个红包不能低于 0.01 元！");
                    } else if (mCount > 50) {
                        ToastUtils.show("每次最多发 50 个红包！");
                    } else if (!TextUtils.isEmpty(s.toString()) && mCount == 0) {
                        ToastUtils.show("每次最少发 1 个红包！");
                    } else if (TextUtils.equals(mCrash, "0.00")) {
                        ToastUtils.show("请输入红包金额！");
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                if (edtBlessings != null) {
                    try {
                        if ((!TextUtils.equals(mCrash,".")) && (mCount == 1)) {
                            if (DecimalMath.isGreaterThan(mCrash, "0")) {
                                BigDecimal bd = (new BigDecimal(mCrash)).setScale(2, RoundingMode.DOWN);
                                edtBlessings.setHint(bd.toString());
                            } else {
                                edtBlessings.setHint("恭喜发财，大吉大利");
                            }
                        } else {
                            edtBlessings.setHint("恭喜发财，大吉大利");
                        }
                    } catch (Exception e) {
                        edtBlessings.setHint("恭喜发财，大吉大利");
                        e.printStackTrace();
                    }
                }
                // A member can be picked only when exactly one packet is being sent to the group;
                // any other count hides the picker.
                if (relSelectUser != null && !single){
                    relSelectUser.setVisibility(mCount == 1 ? View.VISIBLE : View.GONE);
                }
                if (txt_directional_red_packet__hint != null) {
                    txt_directional_red_packet__hint.setVisibility(mCount == 1 ? View.VISIBLE : View.GONE);
                }

                if (btnPay != null) {
                    // Same rules as the amount watcher's group branch, plus the 50-packet cap.
                    btnPay.setEnabled(mCount > 0
                            && (bSxyPay || DecimalMath.isGreaterOrEqual(MaxRedPacketSum, mCrash))
                            && DecimalMath.isGreaterOrEqual(DecimalMath.divideRoundDown(mCrash, mCount+""), "0.01")
                            && mCount <= 50
                            && ((bSxyPay == true) || DecimalMath.isLessOrEqual(mCrash,remainingSum)));
                }
            }
        });

        edtBlessings.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL is reported for the Enter key. It hides the keyboard, and returning
                // true consumes the event.
                if (actionId == EditorInfo.IME_NULL) {
                    BaseUtil.hideSoftInput(edtBlessings);
                    return true;
                }
                return false;
            }
        });

        // getSwitch returns a cached response that is applied straight after this call. The
        // callback applies whatever response it delivers using the same rules, showing a progress
        // dialog in onStart.
        SxyWalletSwitchResponse response = SwitchCache.getSwitch(new SwitchCache.SwitchCallback() {
            @Override
            public void onStart() {
                DialogMaker.showProgressDialog(MergedSendRedPacketActivity.this, "加载中...", false);
            }

            @Override
            public void onResult(SxyWalletSwitchResponse switchResponse) {
                // Both switches must be usable for bSxyPay, while the payment row needs only
                // "sxy_wallet_use". So the row can be visible while bSxyPay stays false.
                bSxyPay = SwitchCache.isSwitchUsable(switchResponse,"sxy_wallet_use")
                        && SwitchCache.isSwitchUsable(switchResponse,"sxy_wallet_red_payment_show");
                txt_payment.setText(bSxyPay == true ? "零钱钱包" : "钱包");
                rel_select_payment.setVisibility(SwitchCache.isSwitchUsable(switchResponse,"sxy_wallet_use")? View.VISIBLE : View.GONE);
            }
        });
        bSxyPay = SwitchCache.isSwitchUsable(response,"sxy_wallet_use")
                && SwitchCache.isSwitchUsable(response,"sxy_wallet_red_payment_show");
        txt_payment.setText(bSxyPay == true ? "零钱钱包" : "钱包");
        rel_select_payment.setVisibility(SwitchCache.isSwitchUsable(response,"sxy_wallet_use")? View.VISIBLE : View.GONE);
    }

    /**
     * resultCode is not checked; any returned intent that carries RESULT_DATA updates the
     * selection.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case REQ_SEND_RED_PACKET:
                if (intent != null && intent.hasExtra("RESULT_DATA")) {
                    ArrayList<String> selected = intent.getStringArrayListExtra("RESULT_DATA");
                    // The picker is opened in single-select mode, so only the first id is taken;
                    // an empty list clears the selection.
                    mSelectMember = selected != null && !selected.isEmpty() ? selected.get(0) : null;
                    if (txtUserName != null) {

                        // Looks the picked id up in the group's member list and shows that
                        // member's alias. Fetch failures are ignored and leave the shown name as
                        // it was.
                        if(!TextUtils.isEmpty(mSelectMember))
                            ChatManager.Instance().getGroupMemberList(true, sessionId, 1, 500, new GetGroupMemberListCallBack() {
                                @Override
                                public void onSuccess(List<GroupMemberDb> data) {

                                    for (GroupMemberDb gmidb : data
                                    ) {
                                        if (mSelectMember.equals(gmidb.getMid())) {
                                            showDisplayName = gmidb.alias;
                                        }
                                    }
                                    txtUserName.setText(showDisplayName);
                                }

                                @Override
                                public void onFail(int errCode, String errMsg) {

                                }
                            });
                    }
                } else {
                    mSelectMember = null;
                }
                break;
        }
    }

    /**
     * The balance is reloaded before the hint and button are evaluated again, so coming back from
     * RechargeActivity updates the "insufficient balance" state. This is skipped entirely when
     * bSxyPay is true.
     */
    @Override
    protected void onResume(){
        remainingSum = UserPrefs.getBalance();
        if(bSxyPay == false){
            if(DecimalMath.isGreaterThan(mCrash, remainingSum)){
                if(!TextUtils.equals("钱包余额不足，去充值",txtCrashHint.getText())){
                    SpannableString message = new SpannableString("钱包余额不足，去充值");
                    if(!TextUtils.equals(txtCrashHint.getText(),message)){
                        if (txtCrashHint != null) {
                            message.setSpan(new ListenerClickSpan(clickListener), 7, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            txtCrashHint.setText(message);
                            txtCrashHint.setTextColor(getResources().getColor(R.color.im_text_secondary));
                            txtCrashHint.setMovementMethod(LinkMovementMethod.getInstance());
                        }
                    }
                }
            }else{
                if (txtCrashHint != null) {
                    txtCrashHint.setText("");
                }
            }
            // Same enable rule as the amount watcher, except the balance check here is not
            // bypassed by bSxyPay, since this block runs only when bSxyPay is false.
            btnPay.setEnabled((bSxyPay || DecimalMath.isGreaterOrEqual(MaxRedPacketSum, mCrash))
                    && (single && DecimalMath.isGreaterOrEqual(mCrash, "0.01")
                    || !single && mCount > 0
                    && DecimalMath.isGreaterOrEqual(DecimalMath.divideRoundDown(mCrash, mCount+""), "0.01"))
                    && DecimalMath.isLessOrEqual(mCrash,remainingSum));
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Dismisses the pay-limit dialog before the window goes away.
     */
    @Override
    protected void onDestroy() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        }
        super.onDestroy();
    }

    /**
     * Shared by every "top up" span this screen creates.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            startActivity(new Intent(MergedSendRedPacketActivity.this, RechargeActivity.class));
        }
    };

    /**
     * Lets a span forward its click to an ordinary View.OnClickListener.
     */
    private class ListenerClickSpan extends ClickableSpan {
        private final View.OnClickListener listener;

        public ListenerClickSpan(View.OnClickListener clickListener) {
            listener = clickListener;
        }

        @Override
        public void onClick(View widget) {
            listener.onClick(widget);
        }

        /**
         * Sets only the link colour. Because super is not called, the default underline is not
         * drawn.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(getResources().getColor(R.color.defualt_color));
        }
    }

    /**
     * The pay button, the member row and the payment-method row all route through here.
     */
    @OnClick({R.id.btn_pay, R.id.rel_select_user, R.id.rel_select_payment})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_pay:
                // The bSxyPay route needs a bound state of "1" and a stored wallet id. Without
                // both, it opens the authorization screen with KEY_TAG false instead of sending.
                if(bSxyPay == true){
                    if(TextUtils.isEmpty(sessionId)){
                        ToastUtils.show("红包发送失败,会话信息错误！");
                        return;
                    }else if(DecimalMath.isLessOrEqual(mCrash, "0")){
                        ToastUtils.show("红包发送失败,红包金额错误！");
                        return;
                    }


                    String SxyBindState = UserPrefs.getSxyBindState();
                    String walletId = UserPrefs.getSxyWalletId();
                    if(TextUtils.equals("1",SxyBindState) && !TextUtils.isEmpty(walletId)){
                        sendSxyRedPacket();
                    }else{
                        Bundle b = new Bundle();
                        b.putBoolean(KEY_TAG, false);
                        startActivity(BalanceWalletAuthorizationActivity.class, b);
                    }

                }else{
                    // The password route requires the pay-password flag to be "true". It then
                    // checks the session and a positive amount, and in group mode a count above
                    // zero, before prompting.
                    if (!TextUtils.equals("true", UserPrefs.getIsSetPayPwd())) {
                        showDialog();
                    } else {
                        if(TextUtils.isEmpty(sessionId)){
                            ToastUtils.show("红包发送失败,会话信息错误！");
                            return;
                        }else if(DecimalMath.isLessOrEqual(mCrash, "0")){
                            ToastUtils.show("红包发送失败,红包金额错误！");
                            return;
                        }else{
                            if (single) {
                                showPassWordPopupWindow();
                            } else {
                                if (mCount > 0) {
                                    showPassWordPopupWindow();
                                } else {
                                    ToastUtils.show("最少发一个红包");
                                }
                            }
                        }
                    }
                }
                break;
            case R.id.rel_select_payment:
                showPaymentDialog();
                break;
            case R.id.rel_select_user:
                // The member list is fetched first, and the picker opens only if that fetch
                // succeeds. Its result comes back under REQ_SEND_RED_PACKET to onActivityResult.
                ChatManager.Instance().getGroupMemberList(true, sessionId, 1, 500, new GetGroupMemberListCallBack() {
                    @Override
                    public void onSuccess(List<GroupMemberDb> data) {
                        ContactSelectNewActivity.Option option = new ContactSelectNewActivity.Option();
                        // Single select with empty selection allowed, so the user can confirm with
                        // nobody picked and clear the directed receiver.
                        option.multi = false;
                        option.teamId = sessionId;
                        option.isAdminOprate = false;
                        option.allowSelectEmpty = true;
                        option.rightBtnText = "完成";
                        option.headCanClick = false;
                        option.type = ContactSelectNewActivity.ContactSelectType.TEAM_MEMBER;
                        option.itemFilter = null;
                        option.title = "谁可以领";
                        ContactSelectNewActivity.startActivityForResult(MergedSendRedPacketActivity.this, option, REQ_SEND_RED_PACKET);
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {

                    }
                });
                break;
        }
    }
    /**
     * Receives the wallet SDK's outcome after evoke in sendSxyRedPacket.
     */
    private OnEvokeResultListener mOnEvokeResultListener = new OnEvokeResultListenerAdapter() {
        @Override
        public void onRedPacketResult(Status status, String msg) {
            super.onRedPacketResult(status, msg);
            // On cancel it returns straight away, before the listener is removed at the end.
            if (Status.CANCEL == status) {
                return;
            }
            // Success, processing and sent all count as done and close the screen; any other
            // status shows the SDK's message if there is one.
            if (Status.SUCCESS == status || Status.PROCESS == status || Status.SEND == status) {
                finish();
            } else if (!TextUtils.isEmpty(msg)) {
                ToastUtils.show(msg);
            }
            WalletPay.removeOnEvokeResultListener(this);
        }
    };

    /**
     * Builds the request for the bSxyPay route. Type "1" is one-to-one, "2" is a group with no
     * member picked, "3" is a group aimed at mSelectMember. Example: a group with no member and 5
     * packets sends type "2", num "5", tid sessionId, accid "".
     */
    private void sendSxyRedPacket(){
        // Returns without a second request while an earlier send still holds the lock.
        if (mLock != null && mLock.isLocked()) {
            return;
        }
        if(mLock != null)
            mLock.lock();

        DialogMaker.showProgressDialog(this, "", false);

        String type = single ? "1":(TextUtils.isEmpty(mSelectMember) ? "2" : "3");
        String money = mCrash;
        // num is sent only in mode "2" and tid only for groups. accid carries the receiver:
        // sessionId in mode "1", the chosen member in mode "3".
        String num = single ? "" : (TextUtils.isEmpty(mSelectMember) ? mCount+"" : "");
        String tid = single ? "" : sessionId;
        String accid = single ? sessionId : (TextUtils.isEmpty(mSelectMember) ? "" : mSelectMember);
        // An empty blessing falls back to the field's hint, which the watchers set to the amount
        // for a single packet.
        String note = edtBlessings != null? (TextUtils.isEmpty(edtBlessings.getText().toString())
                ?  edtBlessings.getHint().toString() : edtBlessings.getText().toString()) :"恭喜发财，大吉大利";
        String toaccid = "";

        // toaccid is always sent empty; the receiver travels in accid.
        SxyRedPacketApi.sendRedPacket(type, money, num, tid, accid,
                note, toaccid,new ServerApi.ResultCallback<String>() {
                    @Override
                    public void onFailed(@Nullable String code, @Nullable String message) {

                        if(mLock != null && mLock.isLocked())
                            mLock.unlock();
                        DialogMaker.dismissProgressDialog();

                        Log.e(TAG, "红包发送错误，code" + code+",message:"+message);
                        // Code "4041" opens the pay-limit dialog with the server message; any
                        // other code shows the message as a toast.
                        if (TextUtils.equals("4041", code)) {
                            showPayLimitDialog(message);
                        } else {
                            ToastUtils.show(message);
                        }
                    }

                    @Override
                    public void onSuccess(String orderInfo) {

                        if(mLock != null && mLock.isLocked())
                            mLock.unlock();
                        DialogMaker.dismissProgressDialog();
                        // An empty order ends the flow here, with the lock already released and
                        // the screen left open.
                        if (!TextUtils.isEmpty(orderInfo)) {
                            WalletPay.evoke(AppConstants.pushAppId, UserPrefs.getSxyWalletId(), orderInfo, AuthType.REDPACKET, mOnEvokeResultListener);
                        }
                    }
                });
    }

    /**
     * Offers a route out of the payment limit. The forward button passes the same type, amount,
     * count, group, receiver and note that sendSxyRedPacket built, plus the server message, on to
     * PaySecurityWarnActivity.
     */
    private void showPayLimitDialog(String message) {
        dialog = new Dialog(this, R.style.CommonDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_remove_pay_limit, null);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        view.findViewById(im.mina.chat.R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        view.findViewById(im.mina.chat.R.id.tv_remove_pay_limit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These arguments repeat the rules in sendSxyRedPacket, so a change to either must
                // be made in both places.
                PaySecurityWarnActivity.Companion.start(MergedSendRedPacketActivity.this, (single ? "1":(TextUtils.isEmpty(mSelectMember) ? "2" : "3")) , mCrash ,
                        single ? "" : (TextUtils.isEmpty(mSelectMember) ? mCount+"" : ""),single ? "" : sessionId,single ? sessionId : (TextUtils.isEmpty(mSelectMember) ? "" : mSelectMember),
                        edtBlessings != null? (TextUtils.isEmpty(edtBlessings.getText().toString())
                                ?  edtBlessings.getHint().toString() : edtBlessings.getText().toString()) :"恭喜发财，大吉大利", message,
                        "1");
                dialog.dismiss();
            }
        });
        dialog.show();

        // Fixed width, wrapped height, centered on screen.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) getResources().getDimension(R.dimen.x857);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        window.setGravity(Gravity.CENTER);
    }

    /**
     * Password route. One-to-one goes to sendSingleRedPacket, a group with no member to
     * sendGroupRedPacket with mCount, and a picked member to sendExclusiveRedPacket. Callers show
     * the progress dialog before calling.
     */
    private void sendRedPacket(PayPasswordDialog pwdDialog, PayPsdInputView passwordInputView, String password) {
        // Same busy check as sendSxyRedPacket; a call made while the lock is held sends nothing.
        if (mLock != null && mLock.isLocked()) {
            return;
        }
        if(mLock != null)
            mLock.lock();

        String note = edtBlessings != null? (TextUtils.isEmpty(edtBlessings.getText().toString())
                ?  edtBlessings.getHint().toString() : edtBlessings.getText().toString()) :"恭喜发财，大吉大利";

        if (single) {
            AuthRepository.sendSingleRedPacket(mNewest, password, sessionId, mCrash, note, new ServerApi.ResultCallback<SendRedpacketResponse>() {
                @Override
                public void onFailed(@Nullable String code, @Nullable String message) {
                    sendRedPacketError(pwdDialog, passwordInputView, code, message);
                }

                @Override
                public void onSuccess(SendRedpacketResponse packetResponse) {
                    // A reply with no data is treated as a failure with code "444", which goes
                    // through the toast path in sendRedPacketError.
                    if (packetResponse == null || packetResponse.getData() == null) {
                        sendRedPacketError(pwdDialog, passwordInputView, "444", "红包发送失败，服务器数据异常");
                        return;
                    }
                    DialogMaker.dismissProgressDialog();
                    try {
                        // Records the amount and closes the password dialog; finally releases the
                        // lock and finishes even if either step throws.
                        RedPacketRecorder.record(mCrash);
                        if (pwdDialog != null && pwdDialog.isDialogShowing()) {
                            pwdDialog.dismissDialog();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if(mLock != null && mLock.isLocked())
                            mLock.unlock();
                        finish();
                    }
                }
            });
        } else {
            // The picked member decides between a plain group packet and one for that member;
            // mCount is sent only in the plain group case.
            if (TextUtils.isEmpty(mSelectMember)) {
                AuthRepository.sendGroupRedPacket(mNewest, password, sessionId, mCrash, mCount, note, new ServerApi.ResultCallback<SendRedpacketResponse>() {
                    @Override
                    public void onFailed(@Nullable String code, @Nullable String message) {
                        sendRedPacketError(pwdDialog, passwordInputView, code, message);
                    }

                    @Override
                    public void onSuccess(SendRedpacketResponse packetResponse) {
                        if (packetResponse == null || packetResponse.getData() == null) {
                            sendRedPacketError(pwdDialog, passwordInputView, "444", "红包发送失败，服务器数据异常");
                            return;
                        }
                        DialogMaker.dismissProgressDialog();
                        try {
                            RedPacketRecorder.record(mCrash);
                            if (pwdDialog != null && pwdDialog.isDialogShowing()) {
                                pwdDialog.dismissDialog();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if(mLock != null && mLock.isLocked())
                                mLock.unlock();
                            finish();
                        }
                    }
                });
            } else {
                AuthRepository.sendExclusiveRedPacket(mNewest, password, sessionId, mSelectMember, mCrash, note, new ServerApi.ResultCallback<SendRedpacketResponse>() {
                    @Override
                    public void onFailed(@Nullable String code, @Nullable String message) {
                        sendRedPacketError(pwdDialog, passwordInputView, code, message);
                    }

                    @Override
                    public void onSuccess(SendRedpacketResponse packetResponse) {
                        if (packetResponse == null || packetResponse.getData() == null) {
                            sendRedPacketError(pwdDialog, passwordInputView, "444", "红包发送失败，服务器数据异常");
                            return;
                        }
                        DialogMaker.dismissProgressDialog();
                        try {
                            RedPacketRecorder.record(mCrash);
                            if (pwdDialog != null && pwdDialog.isDialogShowing()) {
                                pwdDialog.dismissDialog();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            mLock.unlock();
                            finish();
                        }
                    }
                });
            }
        }
    }

    /**
     * Shared failure handler for the password and fingerprint routes. It always releases the lock
     * and the progress dialog first.
     */
    private void sendRedPacketError(PayPasswordDialog pwdDialog, PayPsdInputView passwordInputView,@Nullable String code, @Nullable String message) {
        if(mLock != null && mLock.isLocked())
            mLock.unlock();
        DialogMaker.dismissProgressDialog();

        // Code "10321" keeps the password dialog open, clears the digits and shows the message
        // inside the dialog, so the user can retry there.
        if (TextUtils.equals("10321", code)) {
            if (passwordInputView != null) {
                passwordInputView.setText("");
            }
            if (pwdDialog != null) {
                pwdDialog.showError(message);
            }
        } else {
            // Code "4040" goes to ErrorDialogHelper and anything else to a toast; in both cases
            // the password dialog is then closed.
            if(TextUtils.equals("4040",code)){
                ErrorDialogHelper.show(this, code, message);
            }else{
                ToastUtils.show(message);
            }

            if (pwdDialog != null && pwdDialog.isDialogShowing()) {
                try {
                    pwdDialog.dismissDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Fingerprint route. It holds the lock while PaymentManager runs, and the
     * PaymentResultListener and PaymentCancelListener callbacks release it.
     */
    private void fingerprintPay() {
        if (mLock != null && mLock.isLocked()) {
            return;
        }
        if (mLock != null) {
            mLock.lock();
        }
        // The request fields follow the same three cases as the password route: accid for
        // one-to-one, num and tid for a group, toaccid and tid for a picked member.
        FingerprintPaymentRequestBean bean = new FingerprintPaymentRequestBean();
        String note = edtBlessings != null? (TextUtils.isEmpty(edtBlessings.getText().toString())
                ?  edtBlessings.getHint().toString() : edtBlessings.getText().toString()) :"恭喜发财，大吉大利";
        if (single) {
            bean.money = mCrash;
            bean.accid = sessionId;
            bean.note = note;
        }else{
            if (TextUtils.isEmpty(mSelectMember)) {
                bean.money = mCrash;
                bean.num = mCount + "";
                bean.tid = sessionId;
                bean.note = note;
            } else {
                bean.money = mCrash;
                bean.toaccid = mSelectMember;
                bean.tid = sessionId;
                bean.note = note;
            }
        }
        // The mode code is 4097 for one-to-one, 4098 for a group with no member picked and 4099
        // for a picked member.
        getmBuilder().pay(mNewest, single ? 4097 : (TextUtils.isEmpty(mSelectMember) ? 4098 : 4099), bean, new PaymentResultListener() {
            @Override
            public void onError(int code, String message) {
                // Passing null dialogs means only the toast or error-dialog part of
                // sendRedPacketError applies. The button is enabled again because
                // showPassWordPopupWindow disabled it.
                sendRedPacketError(null, null, String.valueOf(code), TextUtils.isEmpty(message) ? "红包发送失败，服务器数据异常" : message);
                if (btnPay != null) {
                    btnPay.setEnabled(true);
                }
            }

            @Override
            public void onSuccess() {
                // Success records the amount, then always releases the lock and finishes, even if
                // recording throws.
                try {
                    RedPacketRecorder.record(mCrash);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if(mLock != null && mLock.isLocked())
                        mLock.unlock();
                    finish();
                }
            }

            @Override
            public void onCancel() {
                // Both cancel callbacks release the lock and enable the pay button again, so the
                // user can retry.
                if (mLock != null && mLock.isLocked()) {
                    mLock.unlock();
                }
                if (btnPay != null) {
                    btnPay.setEnabled(true);
                }
            }
        }, new PaymentCancelListener() {
            @Override
            public void onCancel() {
                if (mLock != null && mLock.isLocked()) {
                    mLock.unlock();
                }
                if (btnPay != null) {
                    btnPay.setEnabled(true);
                }
            }

            @Override
            public void onPasswordEntered(PayPasswordDialog pwdDialog, String paymentPwd) {
                // The lock must be released before calling sendRedPacket, because that method
                // returns without sending while the lock is held.
                if (mLock != null && mLock.isLocked()) {
                    mLock.unlock();
                }
                DialogMaker.showProgressDialog(MergedSendRedPacketActivity.this, "", false);
                sendRedPacket(pwdDialog, pwdDialog.getPasswordInputView(), paymentPwd);
            }
        });
    }

    /**
     * Creates the builder on first use with this activity as its context.
     */
    public PaymentManager.PaymentRequestBuilder getmBuilder() {
        if (mBuilder == null) {
            mBuilder = new PaymentManager.PaymentRequestBuilder(this);
        }
        return mBuilder;
    }

    /**
     * Opens the pay prompt, either fingerprint or password, for the route that is not bSxyPay.
     */
    private void showPassWordPopupWindow() {
        // A payment already in progress in the builder blocks a second prompt.
        if (getmBuilder().isPaying()) {
            return;
        }
        // Disabled to stop repeated taps. It is enabled again by the dialog's dismiss listener or
        // by the fingerprint callbacks.
        if (btnPay != null) {
            btnPay.setEnabled(false);
        }

        // The shown amount is truncated to two places; if parsing fails, the raw mCrash is shown.
        String amount = mCrash;
        try {
            BigDecimal mBigDecimal = new BigDecimal(mCrash);
            mBigDecimal = mBigDecimal.setScale(2, RoundingMode.DOWN);
            amount = mBigDecimal.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fingerprint is used only when both the device support flag and the user's switch are on;
        // otherwise the password dialog is used.
        if (UserPrefs.isSupportSoter() && UserPrefs.isFingerprintPaymentSwitch()) {
            showKeyboard(false);
            fingerprintPay();
        } else {
            PayPasswordDialog dialog = new PayPasswordDialog(this, "红包", "￥" + amount);
            PayPsdInputView passwordInputView = dialog.getPasswordInputView();
            if (passwordInputView != null) {
                // An empty password is rejected in place, with the input cleared and a toast, so
                // nothing is sent.
                passwordInputView.setComparePassword("", new PayPsdInputView.PasswordInputListener() {
                    @Override
                    public void onPasswordEntered(String password) {
                        if (TextUtils.isEmpty(password)) {
                            if (passwordInputView != null) {
                                passwordInputView.setText("");
                            }
                            ToastUtils.show("请重新输入密码！");
                            return;
                        }
                        DialogMaker.showProgressDialog(MergedSendRedPacketActivity.this, "", false);
                        sendRedPacket(dialog, passwordInputView, password);
                    }

                    @Override
                    public void onPasswordCleared() {

                    }

                    @Override
                    public void onPasswordChanged(String content) {

                    }
                });
            }
            // Any way of closing the password dialog enables the pay button again.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (btnPay != null) {
                        btnPay.setEnabled(true);
                    }
                }
            });
            // Skips showing the dialog if the activity is already finishing.
            if (!isFinishing()) {
                dialog.showDialog();
            }
        }
    }

    /**
     * Prompts the user to set a pay password, with the positive button opening SetPayPsdActivity.
     */
    private void showDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle("提示").setMessage("为了您的账户安全，请先设置支付密码").setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).setPositiveButton("去设置", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(MergedSendRedPacketActivity.this, SetPayPsdActivity.class));
            }
        }).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // Recolor the message text through the dialog's internal AlertController
        try {
            // Reads the private mAlert controller and its mMessageView by reflection to recolour
            // the message. A missing field or denied access is caught and printed, and the dialog
            // stays as it is.
            Field mAlert = AlertDialog.class.getDeclaredField("mAlert");
            mAlert.setAccessible(true);
            Object mAlertController = mAlert.get(dialog);
            Field mMessage = mAlertController.getClass().getDeclaredField("mMessageView");
            mMessage.setAccessible(true);
            TextView mMessageView = (TextView) mMessage.get(mAlertController);
            mMessageView.setTextColor(getResources().getColor(R.color.im_text_secondary));
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        // AlertDialog.getButton returns the buttons only once the dialog has been shown, which is
        // why this runs after show().
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.defualt_color));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.im_text_secondary));
    }

    /**
     * Lets the user choose between the two payment sources; the choice updates bSxyPay and the
     * payment label.
     */
    private void showPaymentDialog() {
        // The sheet is built once; the view lookups and listeners below run again on each open.
        if (mPaymentDialog == null) {
            mPaymentDialog = new BottomSheetDialog(MergedSendRedPacketActivity.this);
            mPaymentDialog.setContentView(R.layout.dialog_payment);

            // Adds the translucent status-bar flag on KitKat and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (mPaymentDialog.getWindow() != null) {
                    mPaymentDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
            }
        }

        RelativeLayout sxywallet = mPaymentDialog.findViewById(R.id.rel_sxy);
        RelativeLayout cxwallet = mPaymentDialog.findViewById(R.id.rel_cx);
        CheckBox cbselectsxy = mPaymentDialog.findViewById(R.id.ckb_select_sxy);
        CheckBox cbselectcx = mPaymentDialog.findViewById(R.id.ckb_select_cx);
        ImageButton imbclose = mPaymentDialog.findViewById(R.id.imb_close);

        // As in initView, the cached response is applied straight away, and the callback applies
        // any response it delivers. Here only "sxy_wallet_red_payment_show" controls the row.
        SxyWalletSwitchResponse response = SwitchCache.getSwitch(new SwitchCache.SwitchCallback() {
            @Override
            public void onStart() {
                DialogMaker.showProgressDialog(MergedSendRedPacketActivity.this, "加载中...", false);
            }

            @Override
            public void onResult(SxyWalletSwitchResponse switchResponse) {
                if (sxywallet != null) {
                    sxywallet.setVisibility(SwitchCache.isSwitchUsable(switchResponse,"sxy_wallet_red_payment_show") ? View.VISIBLE : View.GONE);
                }
            }
        });
        if (sxywallet != null) {
            sxywallet.setVisibility(SwitchCache.isSwitchUsable(response,"sxy_wallet_red_payment_show") ? View.VISIBLE : View.GONE);
        }


        // One listener serves both rows and the close button. Close only dismisses, while a row
        // click sets both checkboxes, bSxyPay and the label.
        View.OnClickListener onClickListener = null;
        if (sxywallet != null) {
            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view == null) {
                        return;
                    }
                    if (view.getId() != R.id.imb_close) {
                        if (cbselectsxy != null) {
                            cbselectsxy.setChecked(view.getId() == R.id.rel_sxy);
                            bSxyPay = cbselectsxy.isChecked();
                        }
                        if(cbselectcx != null)
                            cbselectcx.setChecked(view.getId() == R.id.rel_cx);
                        if (txt_payment != null)
                            txt_payment.setText(bSxyPay == true ? "零钱钱包" : "钱包");
                        // Setting the amount text again re-runs the amount watcher, so the hints
                        // and the pay button follow the new payment source's limits.
                        if (edtCrash != null) {
                            edtCrash.setText(mCrash);
                        }
                    }
                    if (mPaymentDialog != null) {
                        mPaymentDialog.dismiss();
                    }
                }
            };
            sxywallet.setOnClickListener(onClickListener);
        }

        if (cxwallet != null) {
            cxwallet.setOnClickListener(onClickListener);
        }
        if (imbclose != null) {
            imbclose.setOnClickListener(onClickListener);
        }
        // Avoids calling show() again on a sheet that is already visible.
        if (!mPaymentDialog.isShowing()) {
            mPaymentDialog.show();
        }
    }
}
