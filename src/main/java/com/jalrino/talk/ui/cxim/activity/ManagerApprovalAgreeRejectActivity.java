/*
 * Shows one group join application from the intent and lets a managing viewer decide it.
 * initPresenter reads the application, its two list positions and the current IM user. initView
 * fills the fields and shows the reason box and both buttons only when the application can still
 * be acted on. agree and reject lock the buttons and call ChatManager. ResultCallback returns to
 * the UI thread and then either posts the outcome and closes, or unlocks the buttons and shows the
 * error.
 */
package com.jalrino.talk.ui.cxim.activity;

import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbelia.mpImSdk.Bean.ApplyGroupBean;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.selbelia.mpImSdk.Remote.GeneralCallback;
import com.jalrino.common.util.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.ui.cxim.state.ConversationState;
import com.jalrino.talk.ui.design.AvatarLoader;
import com.jalrino.talk.utils.ErrorMessageResolver;
import com.jalrino.talk.utils.TribeApprovalHelper;
import com.jalrino.talk.widget.MyToolbar;
import com.netease.nim.uikit.model.ToolBarOptions;

import org.greenrobot.eventbus.EventBus;

/**
 * One group join application, opened from the group notices list. A manager (manage 1) of a
 * pending application (status 0) can approve it or reject it with an optional reason. The result
 * goes back to the list as a ConversationState event carrying the notice's group and child
 * positions (in unreadCount and lastPosition) and whether it was approved.
 */
public class ManagerApprovalAgreeRejectActivity extends BaseActivity {

    private ApplyGroupBean applyGroupBean;
    private int groupPosition;
    private int childPosition;
    /**
     * True while a request is in flight; agree and reject return early meanwhile, so a double tap
     * sends only one request.
     */
    private boolean submitting;
    /**
     * The IM user id captured when the screen opened; a success that arrives after another user
     * signed in is ignored.
     */
    private String account;

    @Override
    public int getLayoutId() {
        return R.layout.contacts_activity_approval;
    }

    @Override
    public void initPresenter() {
        applyGroupBean = (ApplyGroupBean) getIntent().getSerializableExtra("applyGroupBean");
        // Missing positions default to -1 and are passed on unchanged in the result event.
        groupPosition = getIntent().getIntExtra("groupPosition", -1);
        childPosition = getIntent().getIntExtra("childPosition", -1);
        account = ChatManager.Instance().getUserId();
    }

    @Override
    public void initView() {
        setToolBar((MyToolbar) findViewById(R.id.myToolbar), new ToolBarOptions());
        // Without an application there is nothing to show, so the screen closes before any view is
        // touched.
        if (applyGroupBean == null) {
            finish();
            return;
        }
        // The applicant's mid is the avatar fallback key. Below, the mid also replaces an empty
        // display name, and an apply time of 0 or less leaves the time blank.
        AvatarLoader.loadAvatarWithFallback((ImageView) findViewById(R.id.contacts_approval_avatar),
                applyGroupBean.getAvatar(), applyGroupBean.getMid(), false);
        ((TextView) findViewById(R.id.contacts_approval_name)).setText(
                TextUtils.isEmpty(applyGroupBean.getDisplay_name()) ? applyGroupBean.getMid() : applyGroupBean.getDisplay_name());
        ((TextView) findViewById(R.id.contacts_approval_group)).setText("申请加入 " + applyGroupBean.getGroup_name());
        ((TextView) findViewById(R.id.contacts_approval_explain)).setText(
                TextUtils.isEmpty(applyGroupBean.getExplain()) ? "未填写申请说明" : applyGroupBean.getExplain());
        ((TextView) findViewById(R.id.contacts_approval_time)).setText(applyGroupBean.getApply_time() > 0
                ? DateFormat.format("yyyy-MM-dd HH:mm", applyGroupBean.getApply_time()) : "");
        // Only manage 1 together with status 0 allows action; for example, manage 1 with status 2
        // shows the rejection text and no buttons.
        boolean actionable = applyGroupBean.getManage() == 1 && applyGroupBean.getStatus() == 0;
        ((TextView) findViewById(R.id.contacts_approval_status)).setText(statusText(applyGroupBean));
        int visibility = actionable ? View.VISIBLE : View.GONE;
        findViewById(R.id.contacts_approval_reason).setVisibility(visibility);
        findViewById(R.id.contacts_approval_agree).setVisibility(visibility);
        findViewById(R.id.contacts_approval_reject).setVisibility(visibility);
        // Listeners are attached even when the buttons are hidden; a view that is GONE cannot be
        // tapped.
        findViewById(R.id.contacts_approval_agree).setOnClickListener(v -> agree());
        findViewById(R.id.contacts_approval_reject).setOnClickListener(v -> reject());
    }

    /**
     * Maps statuses 0 to 3 to pending, approved, rejected and expired texts, adding the approver
     * or the rejection reason when present; any other status shows blank.
     */
    private static String statusText(ApplyGroupBean bean) {
        switch (bean.getStatus()) {
            case 0:
                return "待审核";
            case 1:
                return TextUtils.isEmpty(bean.getApprover()) ? "已同意" : bean.getApprover() + " 已同意";
            case 2:
                return TextUtils.isEmpty(bean.getReject_reason()) ? "已拒绝" : "已拒绝：" + bean.getReject_reason();
            case 3:
                return "已过期";
            default:
                return "";
        }
    }

    private void agree() {
        if (submitting) return;
        setSubmitting(true);
        ChatManager.Instance().passApproval(applyGroupBean.getId(), applyGroupBean.getGid(), applyGroupBean.getMid(),
                new ResultCallback(true));
    }

    private void reject() {
        if (submitting) return;
        setSubmitting(true);
        // The reason is trimmed and may be empty; it is sent as is.
        String reason = ((EditText) findViewById(R.id.contacts_approval_reason)).getText().toString().trim();
        ChatManager.Instance().rejectApproval(applyGroupBean.getId(), applyGroupBean.getGid(), applyGroupBean.getMid(),
                reason, new ResultCallback(false));
    }

    /**
     * Disables both buttons while submitting; onFail calls this with false so the user can try
     * again.
     */
    private void setSubmitting(boolean value) {
        submitting = value;
        findViewById(R.id.contacts_approval_agree).setEnabled(!value);
        findViewById(R.id.contacts_approval_reject).setEnabled(!value);
    }

    private final class ResultCallback implements GeneralCallback {
        private final boolean approved;

        ResultCallback(boolean approved) {
            this.approved = approved;
        }

        @Override
        public void onSuccess() {
            runOnUiThread(() -> {
                // Nothing is posted if the screen is closing or the IM user differs from the one
                // captured at open.
                if (isFinishing() || isDestroyed() || !TextUtils.equals(account, ChatManager.Instance().getUserId())) return;
                if (approved) {
                    // Only approvals are also passed to TribeApprovalHelper, with the group id and
                    // the applicant mid.
                    TribeApprovalHelper.submitApproval(applyGroupBean.getGid(), applyGroupBean.getMid());
                }
                ConversationState state = new ConversationState();
                state.setEnabled(approved);
                // For example, a notice at group 2, child 5 posts unreadCount 2 and lastPosition
                // 5, with enabled true when approved.
                state.setUnreadCount(groupPosition);
                state.setLastPosition(childPosition);
                EventBus.getDefault().post(state);
                ToastUtils.show(approved ? "审批通过" : "已拒绝");
                finish();
            });
        }

        @Override
        public void onFail(int code, String desc) {
            runOnUiThread(() -> {
                if (isFinishing() || isDestroyed()) return;
                setSubmitting(false);
                // A server description is shown as given; an empty one is replaced with
                // ErrorMessageResolver's text for the code.
                ToastUtils.show(TextUtils.isEmpty(desc)
                        ? ErrorMessageResolver.getInstance(ManagerApprovalAgreeRejectActivity.this).getMessage(code) : desc);
            });
        }
    }
}
