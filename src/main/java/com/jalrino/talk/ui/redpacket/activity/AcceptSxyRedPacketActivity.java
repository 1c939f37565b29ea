/*
 * Shows a received red-packet chat message as a popup card and lets the user open it or view who
 * claimed it. Callers go through the static startActivity, which stores a callback in a static
 * field and passes the message as an intent extra. initView then parses the message's JSON content
 * into a RedPackageInfoBean, and updateUI picks the texts and button visibility from the message
 * type and status string. Tapping the open button spins it and calls one of three RedPacketApi
 * methods, chosen by type and by whether a receiver is specified. On success the balance cache is
 * credited, the callback is told, and a details screen replaces this one.
 */
package com.jalrino.talk.ui.redpacket.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.transition.Fade;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.selbelia.mpImSdk.DataBase.Entities.FriendBean;
import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.jakewharton.rxbinding.view.RxView;
import com.jalrino.common.util.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.ui.wallet.api.RedPacketApi;
import com.jalrino.talk.ui.api.ServerApi;
import com.jalrino.talk.ui.api.UserPrefs;
import com.jalrino.talk.ui.widget.anim.ElasticInterpolator;
import com.jalrino.talk.ui.redpacket.GrabRpCallBack;
import com.jalrino.talk.ui.redpacket.bean.RedPackageInfoBean;
import com.jalrino.talk.ui.redpacket.bean.RedPacketMessageBean;
import com.jalrino.talk.ui.redpacket.bean.RedPacketResultBean;
import com.jalrino.talk.ui.wallet.BalanceCache;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.UserCache;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

/**
 * Relies on BaseActivity calling initView after the layout from getLayoutId is bound, since
 * initView reads the bound views right away.
 */
public class AcceptSxyRedPacketActivity extends BaseActivity{
    @BindView(R.id.iv_redpacket_headshot)
    ImageView iv_redpacket_headshot;
    @BindView(R.id.tv_redpacket_name)
    TextView tv_redpacket_name;
    @BindView(R.id.tv_redpacket_message)
    TextView tv_redpacket_message;
    @BindView(R.id.tv_redpacket_blessings)
    TextView tv_redpacket_blessings;
    @BindView(R.id.iv_open_redpacket)
    ImageView iv_open_redpacket;
    @BindView(R.id.tv_other_redpacket)
    TextView tv_other_redpacket;
    @BindView(R.id.rl_redpacket_main)
    RelativeLayout rl_redpacket_main;
    @BindView(R.id.rl_open_redpacket)
    RelativeLayout rl_open_redpacket;
    @BindView(R.id.rel_parent)
    RelativeLayout rel_parent;
    @BindView(R.id.rl_redpacket_close)
    RelativeLayout rl_redpacket_close;

    /**
     * Sender's display name, shown under the avatar.
     */
    private String name;
    /**
     * Sender account, sent to the open and grab calls.
     */
    private String accid;
    private String specified;

    /**
     * Message passed in by startActivity; every later step returns early or skips work while it is
     * null.
     */
    private QueryMessageBean targetMessage;
    private RedPackageInfoBean targetRedPacket;
    /**
     * The "redpackageinfo" value from the message JSON, sent to the server as the packet
     * identifier.
     */
    private String data;
    private String rpContent;
    /**
     * Main-thread handler used to hold results back 500 ms so the spin animation stays visible
     * before the screen changes.
     */
    private Handler handler = new Handler();
    /**
     * Static, so it is shared by all instances: startActivity sets it before the intent is sent,
     * and the new instance reads it when a grab finishes. A later launch replaces it.
     */
    private static GrabRpCallBack grabRpCallBack;
    private Window window;


    /**
     * Fills the fields from the "message" extra and then draws the card. Missing JSON keys become
     * empty strings through optString, so for example a content string without "specified" yields
     * an empty specified receiver and is handled as unspecified.
     */
    private void initData() {
        if(getIntent() == null){
            return;
        }
        try {
            targetMessage = (QueryMessageBean) getIntent().getSerializableExtra("message");
            // With no message the fields stay null and updateUI is never called, so the layout
            // keeps its default texts.
            if (targetMessage == null) { return; }
            accid = targetMessage.getFrom();
            name = targetMessage.getDisplay_name();
            JSONObject jsonObject = new JSONObject(targetMessage.getContent());
            targetRedPacket = new RedPackageInfoBean();
            targetRedPacket.setContent(jsonObject.optString("content", ""));
            targetRedPacket.setStatus(jsonObject.optString("status", ""));
            targetRedPacket.setRedPackageInfo(jsonObject.optString("redpackageinfo", ""));
            targetRedPacket.setTitle(jsonObject.optString("title", ""));
            targetRedPacket.setSpecified(jsonObject.optString("specified", ""));
            data = targetRedPacket.getRedPackageInfo();
            rpContent = targetRedPacket.getContent();
            updateUI();
        } catch (JSONException e) {
            // Malformed content JSON is rethrown unchecked and ends the activity while it starts.
            throw new RuntimeException(e);
        }
    }

    /**
     * Credits the current user's share of a grab to BalanceCache. It scans the claim list for the
     * first non-null entry whose taccid equals the logged-in account and stops there, so only one
     * amount is added. A null result, null data or an empty list adds nothing.
     */
    private void saveMoney(RedPacketResultBean resultBean) {
        if(resultBean != null && resultBean.getResultData() != null && resultBean.getResultData().getCxuserredpackagelist() != null && !resultBean.getResultData().getCxuserredpackagelist().isEmpty()){
            for (RedPacketResultBean.ResultDataBean.CxuserredpackagelistBean cxuserredpackagelistBean : resultBean.getResultData().getCxuserredpackagelist()) {
                if (cxuserredpackagelistBean == null) { continue; }
                if (TextUtils.equals(NimUIKit.getAccount(), cxuserredpackagelistBean.getTaccid())) {
                    BalanceCache.addBalance("" + cxuserredpackagelistBean.getMoney());
                    break;
                }
            }
        }
    }

    /**
     * Stores the callback first so the activity it starts can read it. On API 21 and above it uses
     * a scene transition with no shared elements, which lets the Fade set in onCreate run as the
     * enter transition.
     */
    @TargetApi(21)
    public static void startActivity(final Activity mActivity, QueryMessageBean message, GrabRpCallBack grabRpCallBack) {
        AcceptSxyRedPacketActivity.grabRpCallBack = grabRpCallBack;
        Intent intent = new Intent(mActivity, AcceptSxyRedPacketActivity.class);
        intent.putExtra("message", message);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(mActivity);
            mActivity.startActivity(intent, options.toBundle());
        } else {
            mActivity.startActivity(intent);
        }
    }

    /**
     * Chooses the blessing text and the visibility of the open button and the details link. Status
     * codes are compared as strings, and type 0 and type 1 check different code sets.
     */
    private void updateUI() {
        if(targetMessage == null || targetMessage.getContent() == null || targetRedPacket == null){
            return;
        }

        if(targetMessage.getType() == 0){
            // Either of these two statuses gives the expired state: no open button, no details
            // link, and a fixed expiry text.
            if(TextUtils.equals(targetRedPacket.getStatus(), "10144") || TextUtils.equals(targetRedPacket.getStatus(), "10114")){
                iv_open_redpacket.setVisibility(View.GONE);
                tv_redpacket_blessings.setText("零钱红包已过期");
                tv_other_redpacket.setVisibility(View.GONE);
            }else{
                tv_redpacket_blessings.setText(rpContent);
                // The details link appears here only when the status is 10133 and the current user
                // sent the packet.
                boolean isMine = TextUtils.equals(targetMessage != null ? targetMessage.getFrom() : "", UserCache.getAccount());
                tv_other_redpacket.setVisibility((TextUtils.equals(targetRedPacket.getStatus(), "10133") && isMine) ? View.VISIBLE : View.GONE);
            }
        }else if(targetMessage.getType() == 1) {
            if(TextUtils.equals(targetRedPacket.getStatus(), "10117")){
                // Status 10117 is rewritten to 10010 in memory only, so the rest of this screen
                // treats it like the exhausted case below.
                targetRedPacket.setStatus("10010");
                tv_redpacket_blessings.setText("手慢了，零钱红包已派完");
                iv_open_redpacket.setVisibility(View.GONE);
            } else if (TextUtils.equals(targetRedPacket.getStatus(), "10119")) {
                tv_other_redpacket.setVisibility(View.VISIBLE);
                tv_other_redpacket.setText("查看领取详情 >");
                iv_open_redpacket.setVisibility(View.GONE);
                tv_redpacket_blessings.setText("零钱红包已过期");
            } else if (TextUtils.equals(targetRedPacket.getStatus(), "10010")) {
                iv_open_redpacket.setVisibility(View.GONE);
                tv_redpacket_blessings.setText("手慢了，零钱红包已派完");
            } else {
                tv_redpacket_blessings.setText(rpContent);
                boolean isMine = TextUtils.equals(targetMessage != null ? targetMessage.getFrom() : "", UserCache.getAccount());
                // As in the type 0 branch, but the link needs status 10123 and the current user as
                // sender.
                tv_other_redpacket.setVisibility((TextUtils.equals(targetRedPacket.getStatus(), "10123") && isMine) ? View.VISIBLE : View.GONE);
            }
        }
        // The avatar comes from the local friend record of the sender, with toux2 as the
        // placeholder while it loads.
        FriendBean userInfo = ChatManager.Instance().getLocalFriendInfo(targetMessage.getFrom());
        Glide.with(this).load(userInfo.getAvatar()).placeholder(R.drawable.toux2).into(iv_redpacket_headshot);
        tv_redpacket_name.setText(name);
        // A specified receiver other than the current user always hides the details link,
        // overriding every branch above.
        if(!TextUtils.isEmpty(targetRedPacket.getSpecified()) && !TextUtils.equals(targetRedPacket.getSpecified(), UserCache.getAccount())){
            tv_other_redpacket.setVisibility(View.GONE);
        }
        // The "random amount" suffix is added only for type 1 with no specified receiver. Type 1
        // with specified "" gets it, while type 0 or a named receiver gets none.
        tv_redpacket_message.setText("发了一个零钱红包" + ( (!TextUtils.isEmpty(targetRedPacket.getSpecified())||(targetMessage.getType() != 1)) ? "" : "，金额随机"));
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_accept_redpacket;
    }

    /**
     * initData runs first so the card shows its final texts before the scale-in animation starts.
     */
    @Override
    public void initView() {
        initData();
        // Both axes scale from 1.3 to 0.8 together over 800 ms with ElasticInterpolator(0.4).
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(rl_redpacket_main,"scaleX", 1.3f, 0.8f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(rl_redpacket_main,"scaleY", 1.3f, 0.8f);
        final AnimatorSet animatorSet1 = new AnimatorSet();
        animatorSet1.setDuration(800);
        animatorSet1.setInterpolator(new ElasticInterpolator(0.4f));
        animatorSet1.playTogether(scaleX, scaleY);
        animatorSet1.start();
        setSwipeBackEnable(false);
        // Clears the root background so the window made transparent in onCreate shows behind the
        // card.
        mRootLayout.setBackgroundColor(Color.TRANSPARENT);

        // throttleFirst drops taps within one second of the last accepted one, so a double tap
        // sends a single open or grab request.
        mRxManager.add(RxView.clicks(iv_open_redpacket)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        // spin the open button while the request is running
                        final ObjectAnimator animator1 = ObjectAnimator.ofFloat(iv_open_redpacket, "RotationY", 0f, 360f);
                        animator1.setDuration(800);
                        // A repeat count of -1 means infinite, so the spin lasts until a callback
                        // or the null-message path cancels it.
                        animator1.setRepeatCount(-1);
                        animator1.start();
                        // With no message there is nothing to send, so the spin is only shown for
                        // 500 ms and then stopped.
                        if(targetMessage == null){
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    animator1.cancel();
                                }
                            }, 500);
                            return;
                        }
                        // Type 0 calls openRedPacket with no conversation id. Type 1 calls one of
                        // the two grab methods with the message's conversation id. Any other type
                        // sends nothing and leaves the button spinning.
                        switch (targetMessage.getType()){
                            case 0:
                                RedPacketApi.openRedPacket(UserPrefs.getId(), accid, data, UserPrefs.getAccount(), UserPrefs.getToken(), new ServerApi.ResultCallback<RedPacketMessageBean>() {
                                    @Override
                                    public void onSuccess(RedPacketMessageBean result) {
                                        // The balance is credited only when the server reports the
                                        // current account as taccid.
                                        if (result != null && result.getResultData() != null && TextUtils.equals(NimUIKit.getAccount(), result.getResultData().getTaccid())) {
                                            BalanceCache.addBalance("" + result.getResultData().getMoney());
                                        }
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if(grabRpCallBack != null){
                                                    // For type 0 the callback always gets 1, unlike the
                                                    // grab paths below, which compare counts.
                                                    grabRpCallBack.grabRpResult(1, UserPrefs.getAccount());
                                                }
                                                try {
                                                    JSONObject jsonObject = new JSONObject(targetMessage.getContent());
                                                    // Writes status 10112 into a fresh copy of the
                                                    // message JSON and passes it to
                                                    // ChatManager.updateMessageContent, keeping the
                                                    // other keys as they were.
                                                    jsonObject.put("status", "10112");
                                                    ChatManager.Instance().updateMessageContent(targetMessage, jsonObject.toString());
                                                } catch (JSONException e) {
                                                    throw new RuntimeException(e);
                                                }
                                                animator1.cancel();
                                                // The open result goes in the message-bean slot of
                                                // the details screen, while the grab paths pass
                                                // their result in the next slot instead.
                                                SxyRedPacketMessageActivity.startActivity((Activity) mContext, targetMessage, result, null, rpContent, null);
                                                finish();
                                            }
                                        }, 500);
                                    }

                                    @Override
                                    public void onFailed(String errorCode, String message) {
                                        animator1.cancel();
                                        // Only error code 432 is shown to the user. Other failures
                                        // just stop the spin and leave the card as it was.
                                        if(TextUtils.equals(errorCode, "432")){
                                            ToastUtils.showToast(message);
                                        }
                                    }
                                });
                            break;
                            case 1:
                                if(targetMessage != null){

                                    // An empty specified value selects the plain grab, and any
                                    // non-empty value selects grabSpecifiedRedPacket. Both paths
                                    // share the same success flow.
                                    if(TextUtils.isEmpty(targetRedPacket.getSpecified())){
                                        RedPacketApi.grabRedPacket(UserPrefs.getId(), accid, targetMessage.getConvId(), data, UserPrefs.getAccount(), UserPrefs.getToken(), new ServerApi.ResultCallback<RedPacketResultBean>() {
                                            @Override
                                            public void onSuccess(final RedPacketResultBean result) {
                                                saveMoney(result);
                                                handler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // The callback gets 1 when the received count equals
                                                        // the total, for example 5 of 5, and 0 otherwise,
                                                        // for example 3 of 5.
                                                        if(result.getResultData().getTotalnum() == result.getResultData().getReceivenum() && grabRpCallBack != null){
                                                            grabRpCallBack.grabRpResult(1, UserPrefs.getAccount());
                                                        }else if (grabRpCallBack != null) {
                                                            grabRpCallBack.grabRpResult(0, UserPrefs.getAccount());
                                                        }
                                                        animator1.cancel();
                                                        SxyRedPacketMessageActivity.startActivity((Activity) mContext, targetMessage, null, result, rpContent, null);
                                                        finish();
                                                    }
                                                }, 500);

                                            }
                                            @Override
                                            public void onFailed(String errorCode, String message) {
                                                animator1.cancel();
                                                // This failure is matched by exact message text
                                                // rather than by code, and it switches the card to
                                                // the exhausted state, as status 10010 does in
                                                // updateUI.
                                                if(message.equals("红包已领完")){
                                                    iv_open_redpacket.setVisibility(View.GONE);
                                                    tv_redpacket_blessings.setText("手慢了，零钱红包已派完");
                                                    targetRedPacket.setStatus("10010");
                                                }else if(TextUtils.equals(errorCode, "432")){
                                                    ToastUtils.showToast(message);
                                                }
                                            }
                                        });
                                    }else{
                                        RedPacketApi.grabSpecifiedRedPacket(UserPrefs.getId(), accid, targetMessage.getConvId(), data, UserPrefs.getAccount(), UserPrefs.getToken(), new ServerApi.ResultCallback<RedPacketResultBean>() {
                                            @Override
                                            public void onSuccess(final RedPacketResultBean result) {
                                                saveMoney(result);
                                                handler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if(result.getResultData().getTotalnum() == result.getResultData().getReceivenum() && grabRpCallBack != null){
                                                            grabRpCallBack.grabRpResult(1, UserPrefs.getAccount());
                                                        }else if (grabRpCallBack != null) {
                                                            grabRpCallBack.grabRpResult(0, UserPrefs.getAccount());
                                                        }
                                                        animator1.cancel();
                                                        SxyRedPacketMessageActivity.startActivity((Activity) mContext, targetMessage, null, result, rpContent, null);
                                                        finish();
                                                    }
                                                }, 500);
                                            }
                                            @Override
                                            public void onFailed(String errorCode, String message) {
                                                animator1.cancel();
                                                // The specified path matches a different message
                                                // string from the plain grab path above.
                                                if(message.equals("零钱红包已领完")){
                                                    iv_open_redpacket.setVisibility(View.GONE);
                                                    tv_redpacket_blessings.setText("手慢了，零钱红包已派完");
                                                    targetRedPacket.setStatus("10010");
                                                }else if(TextUtils.equals(errorCode, "432")){
                                                    ToastUtils.showToast(message);
                                                }
                                            }
                                        });
                                    }
                                }
                                break;

                        }
                    }
                }));

        // The details link fetches the claim record by the packet identifier and opens the same
        // details screen this activity hands off to after a grab.
        mRxManager.add(RxView.clicks(tv_other_redpacket)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        RedPacketApi.getRedPacketDetail(targetRedPacket.getRedPackageInfo(), new ServerApi.ResultCallback<RedPacketResultBean>() {
                            @Override
                            public void onSuccess(RedPacketResultBean data) {
                                SxyRedPacketMessageActivity.startActivity((Activity) mContext, targetMessage, null, data, rpContent, null);
                                finish();
                            }

                            @Override
                            public void onFailed(String errorCode, String message) {
                                if(TextUtils.equals(errorCode, "432")){
                                    ToastUtils.showToast(message);
                                }
                            }
                        });
                    }
                }));
    }

    @Override
    public void initPresenter() {
    }

    /**
     * Has the same effect as onCloseClick but takes a View argument.
     */
    public void onClickView(View view){
        finish();
        overridePendingTransition(R.anim.ap2, R.anim.ap1);
    }

    /**
     * Wired to the close area by the binding class.
     */
    @OnClick(R.id.rl_redpacket_close)
    public void onCloseClick(){
        finish();
        overridePendingTransition(R.anim.ap2, R.anim.ap1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent status bar, transparent background and fade are set only on API 21 and
        // above, matching the scene transition used in startActivity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //设置透明状态栏
            window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            //过度动画效果
            Fade fade = new Fade();
            fade.setDuration(300);
            window.setEnterTransition(fade);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                // Back closes with the same ap2/ap1 animations as the close button.
                overridePendingTransition(R.anim.ap2, R.anim.ap1);
                return true;
        }
        // Only Back is consumed and closes the screen; other keys go to default handling.
        return super.onKeyDown(keyCode, event);
    }

}
