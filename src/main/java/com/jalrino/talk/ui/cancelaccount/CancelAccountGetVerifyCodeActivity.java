/*
 * Runs the verification-code step of account deletion. Every user action first passes through an
 * OwnershipChecker, which must see the page resumed, the same signed-in session, and a ready
 * group/tribe preflight before it runs the step. On the first resume a code is requested for the
 * session phone. When the code is fully entered, a confirmation dialog appears, and its "confirm"
 * button submits the deletion with that code. Pausing discards pending checks, bumps actionEpoch
 * and closes dialogs; resuming replays a result that arrived while paused, or requests the code
 * once, or re-runs the check.
 */
package com.jalrino.talk.ui.cancelaccount;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.selbelia.mpImSdk.Remote.ChatManager;
import com.jalrino.common.baseapp.AppActivityStack;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.cache.LocalCacheManager;
import com.jalrino.talk.ui.account.ApiUtils;
import com.jalrino.talk.ui.account.UserSession;
import com.jalrino.talk.ui.account.api.UserApi;
import com.jalrino.talk.ui.main.activity.MainActivity;
import com.jalrino.talk.ui.member.activity.LoginRegisterActivity;
import com.jalrino.talk.utils.PreferenceStore;
import com.jalrino.talk.widget.MyToolbar;
import com.jalrino.talk.widget.PasswordView;
import com.netease.nim.uikit.model.ToolBarOptions;

import im.mina.chat.R;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class CancelAccountGetVerifyCodeActivity extends BaseActivity {
    public static final String TAG = CancelAccountGetVerifyCodeActivity.class.getSimpleName();
    @BindView(R.id.mToolbar)
    MyToolbar mToolbar;
    @BindView(com.jalrino.talk.R.id.tv_phone_num)
    TextView tv_phone_num;// 手机号
    @BindView(com.jalrino.talk.R.id.tv_get_code_time)
    TextView tv_get_code_time;// 获取验证码
    @BindView(com.jalrino.talk.R.id.passwordView)
    PasswordView passwordView;// 验证码输入框

    private AlertDialog confirmationDialog;
    /**
     * Set just before the deletion request is sent and never cleared in the code shown here, so
     * once set it blocks new code requests, confirmation dialogs and resubmission, and onResume
     * only waits.
     */
    boolean submitting;
    /**
     * Marks a code request in flight to block duplicates; onPause clears it so a request can be
     * made again after resuming.
     */
    boolean sendingCode;
    private boolean confirmationShowing;
    OwnershipChecker ownership;
    /**
     * Holds at most one submission result that arrived while the page was not actionable; a later
     * one overwrites it, and onResume runs and clears it.
     */
    private Runnable deferredSubmissionResult;
    /**
     * Makes onResume request a code automatically only on the first resume; later resumes only
     * re-run the ownership check.
     */
    boolean initialCodeRequested;
    /**
     * Incremented on every pause; the value current at send time is handed to the code request's
     * callback, so each request carries the pause count it was sent under.
     */
    long actionEpoch;

    /**
     * Counts 60 seconds in 1-second ticks; the views are null-checked because the timer can tick
     * when they are not bound.
     */
    CountDownTimer timer = new CountDownTimer(60*1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            if (tv_get_code_time != null) {
                tv_get_code_time.setEnabled(false);
                // Integer division truncates, so 59999 ms remaining shows as 59.
                tv_get_code_time.setText(millisUntilFinished / 1000 + "s后可重新获取");
            }
        }

        @Override
        public void onFinish() {
            if (tv_get_code_time != null) {
                tv_get_code_time.setEnabled(true);
                tv_get_code_time.setText("获取验证码");
            }
        }
    };

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, CancelAccountGetVerifyCodeActivity.class));
    }

    /**
     * The in-flight flags are set only inside the checker's callback, so they change only after
     * the preflight reports ready; a blocked or failed check leaves them untouched.
     */
    public void getVerifyCode() {
        if (sendingCode || submitting || !ownership.canAct()) return;
        ownership.checkOwnership(() -> {
            sendingCode = true;
            initialCodeRequested = true;
            final long sendEpoch = actionEpoch;
            // The phone is read from UserSession at send time, not from the text shown in
            // initView.
            ApiUtils.requestVerifyCode(UserSession.getPhone(), 12, "", new VerifyCodeCallback(this, sendEpoch));
        });
    }

    @Override
    public int getLayoutId() {
        return com.jalrino.talk.R.layout.activity_cancel_account_get_verify_code;
    }

    @Override
    public void initPresenter() {
    }

    @Override
    public void initView() {
        setToolBar(mToolbar, new ToolBarOptions());
        // The checker snapshots the current user id and token generation here, so a later account
        // or token change disables every action for the rest of this activity's life.
        ownership = new OwnershipChecker(this);
        tv_phone_num.setText("验证手机号  +86 " + UserSession.getPhone());
        initListener();
    }

    private void initListener() {
        passwordView.setPasswordListener(new PasswordView.PasswordListener() {
            @Override
            public void passwordChange(String passWord) {
            }

            @Override
            public void passwordComplete(String passWord) {
                // Fires once the code is fully entered; it is ignored while a submission is
                // pending or a confirmation is already open, and ownership is checked again before
                // the dialog appears.
                if (submitting || confirmationShowing) return;
                if (ownership.canAct()) {
                    ownership.checkOwnership(() -> showDelAccountDialog(passWord));
                }
            }

            @Override
            public void keyEnterPress(String passWord, boolean tr) {

            }
        });
    }

    private void showDelAccountDialog(final String password) {
        // Checked again because this runs after an asynchronous preflight, during which the page
        // may have paused or another path may have started submitting.
        if (!ownership.canAct() || submitting || confirmationShowing) return;
        // Cleared by the dismiss listener, so every way the dialog closes, including onPause,
        // allows it to be shown again.
        confirmationShowing = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(CancelAccountGetVerifyCodeActivity.this)
                .setTitle(com.jalrino.talk.R.string.del_account_confirm_title)
                .setMessage(ownership.resolveMessage(getString(com.jalrino.talk.R.string.del_account_confirm_message)))
                .setPositiveButton("再想想", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                })
                .setNegativeButton("确定注销", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!ownership.canAct() || submitting) return;
                        ownership.checkOwnership(() -> {
                            // Checked a second time because the ownership callback runs later,
                            // after its own preflight.
                            if (submitting) return;
                            submitting = true;
                            // The value sent is the code entered in passwordView.
                            UserApi.deleteAccount(password, new SubmitResultCallback(new SubmitCallbackHolder(CancelAccountGetVerifyCodeActivity.this)));
                        });
                    }
                });
        confirmationDialog = builder.create();
        confirmationDialog.setOnDismissListener(dialog -> confirmationShowing = false);
        confirmationDialog.setCanceledOnTouchOutside(false);
        confirmationDialog.show();
        // Reads AlertDialog's internal message view by reflection to recolor it; if the field is
        // not found or cannot be read, the error is printed and the default color stays.
        try {
            // 改变消息文字颜色
            Field mAlert = AlertDialog.class.getDeclaredField("mAlert");
            mAlert.setAccessible(true);
            Object mAlertController = mAlert.get(confirmationDialog);
            Field mMessage = mAlertController.getClass().getDeclaredField("mMessageView");
            mMessage.setAccessible(true);
            TextView mMessageView = (TextView) mMessage.get(mAlertController);
            mMessageView.setTextColor(getResources().getColor(com.jalrino.talk.R.color.im_text_secondary));
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        // getButton returns the buttons only after show(), so the recoloring has to follow it.
        Button positiveButton = confirmationDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button negativeButton = confirmationDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        positiveButton.setTextColor(getResources().getColor(com.jalrino.talk.R.color.defualt_color)); // 此处可更改按钮颜色
        negativeButton.setTextColor(getResources().getColor(com.jalrino.talk.R.color.im_text_secondary));
    }

    /**
     * 注销提交结果回调：页面可操作时立即执行，否则暂存到恢复时执行
     */
    final void deliverSubmissionResult(Runnable result) {
        // Posts to the UI thread. The result is dropped if the session changed or the page is
        // finishing, and it is stored for onResume if the page is merely paused.
        runOnUiThread(() -> {
            if (!ownership.isSessionValid()) return;
            if (ownership.canAct()) {
                result.run();
            } else {
                deferredSubmissionResult = result;
            }
        });
    }

    final void exit() {
        // Local account data and preference counters are cleared before logout and before the
        // session manager is cleared; the login screen is started before this activity and
        // MainActivity are finished.
        LocalAccountPurger.purgeCurrentAccount(this);
        PreferenceStore.put(this, "user_post_count", 0);
        PreferenceStore.put(this, "fen_shen_user_info", new ArrayList());
        PreferenceStore.put(this, "like_notify", 0); // 点赞未读数
        PreferenceStore.put(this, "comment_notify", 0); // 评论未读数
        UserSession.setServiceAgreementCheckBoxState(false); // 注销后，清除协议勾选状态
        ApiUtils.logout();
        PreferenceStore.put(this, "key_msg_preview", false);
        LocalCacheManager.getInstance().clear();
        startActivity(new Intent(this, LoginRegisterActivity.class));
        ChatManager.Instance().disconnect();
        // Mode 0 is private mode; every key in the "config" preferences file is removed.
        this.getSharedPreferences("config",0).edit().clear().apply();
        // 注销后重置这个属性
        UserSession.setFirstRequestContact(false);
        UserSession.setFirstRequestTeamGroup(false);
        UserSession.setFirstRequestTribeGroup(false);
        
        finish();
        AppActivityStack.getInstance().finishActivity(MainActivity.class);
    }

    @OnClick({R.id.tv_get_code_time})
    public void onClick(View v) {
        if (v.getId() == com.jalrino.talk.R.id.tv_get_code_time) {
            getVerifyCode();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    protected void onPause() {
        // reset() invalidates the checker's ticket, so a preflight still in flight is dropped on
        // arrival, and it also closes any checker dialog.
        if (ownership != null) ownership.reset();
        actionEpoch++;
        sendingCode = false;
        if (confirmationDialog != null) {
            confirmationDialog.dismiss();
            confirmationDialog = null;
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A null checker means initView has not run, so nothing here may act.
        if (ownership == null) return;
        // Must come before any action below, because canAct requires the resumed flag.
        ownership.markResumed();
        Runnable pending = deferredSubmissionResult;
        if (pending != null) {
            deferredSubmissionResult = null;
            pending.run();
        } else if (submitting) {
            // 提交进行中，等待结果
            return;
        } else if (!initialCodeRequested) {
            getVerifyCode();
        } else {
            // Re-runs the preflight with no follow-up action, which refreshes the
            // manual-processing flag and shows blockers if ownership still prevents deletion.
            ownership.checkOwnership(null);
        }
    }

    /** The activity a deletion submission reports back to (see SubmitResultCallback). */
    static final class SubmitCallbackHolder {
        final CancelAccountGetVerifyCodeActivity activity;

        SubmitCallbackHolder(CancelAccountGetVerifyCodeActivity activity) {
            this.activity = activity;
        }
    }
}
