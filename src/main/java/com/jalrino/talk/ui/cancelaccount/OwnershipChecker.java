/*
 * Gates each deletion step behind a group/tribe ownership preflight. At construction it snapshots
 * the user id and token generation; canAct requires the page to be resumed and both values
 * unchanged. checkOwnership takes a single-flight ticket, shows a non-cancelable progress dialog
 * and runs DeletionPreflight. On the UI thread it redeems the ticket and then either runs the
 * caller's next step or lists the blocking groups. The blocker dialog's recheck button calls
 * checkOwnership again with the same next step. The hosting activity must call markResumed in
 * onResume and reset in onPause; only one dialog is tracked at a time.
 */
package com.jalrino.talk.ui.cancelaccount;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalrino.talk.R;
import com.jalrino.talk.ui.account.ApiUtils;
import com.jalrino.talk.ui.account.UserSession;
import com.jalrino.talk.ui.cxim.activity.TeamInfoNewActivity;
import com.jalrino.talk.ui.personal.activity.FeedbackActivity;

/**
 * 注销发起前的群和部落归属检查。
 * 检查结果只在页面可见、当前账号与凭据仍等于创建时的快照、且检查凭据未被作废时才生效。
 */
public final class OwnershipChecker {

    private final Activity activity;
    /** 创建时的账号快照 */
    private final String userIdSnapshot;
    /** 创建时的凭据快照 */
    private final String sessionSnapshot;
    /** 检查请求的单飞凭据 */
    private final TicketGuard ticket;
    /** 当前显示的检查或提示弹框 */
    private AlertDialog dialog;
    /** 预检结果要求人工注销处理 */
    private boolean manualProcessing;
    /**
     * False until markResumed runs, and set back to false by reset, so nothing can act before the
     * first resume or while paused.
     */
    private boolean resumed;

    public OwnershipChecker(Activity activity) {
        this.activity = activity;
        this.userIdSnapshot = UserSession.getUserId();
        this.sessionSnapshot = UserSession.getUserTokenGeneration();
        // The ticket scope is fixed to the user id at construction, so a changed account can never
        // obtain a ticket.
        this.ticket = new TicketGuard(userIdSnapshot);
    }

    /** 关闭当前弹框 */
    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    private void openFeedback() {
        if (!canAct()) {
            return;
        }
        FeedbackActivity.startAction(activity,
                "请说明注销时群或部落无法转让的情况…", "1", "4");
    }

    /** 页面仍存活，且当前账号与凭据都等于快照 */
    public boolean isSessionValid() {
        // An empty token snapshot makes this always false, which blocks every action.
        return !activity.isFinishing() && !activity.isDestroyed()
                && !TextUtils.isEmpty(sessionSnapshot)
                && TextUtils.equals(userIdSnapshot, UserSession.getUserId())
                && TextUtils.equals(sessionSnapshot, UserSession.getUserTokenGeneration());
    }

    /**
     * 页面暂停时调用：标记不可见、作废待处理凭据并关闭弹框。
     */
    public void reset() {
        resumed = false;
        ticket.invalidate();
        dismissDialog();
    }

    public void markResumed() {
        resumed = true;
    }

    /**
     * 需要人工处理时返回人工注销提示，否则返回传入的文案。
     */
    public String resolveMessage(String staticMsg) {
        // Swaps in the manual-processing notice only after a preflight has set the flag; until
        // then the caller's text is returned.
        return manualProcessing ? "提交后将进入人工注销处理，预计 14 个工作日内完成。"
                + "账号将停止登录，可在登录页查看注销进度。" : staticMsg;
    }

    /** 是否可继续发起注销: 页可见 + 凭据未变 */
    public boolean canAct() {
        return resumed && isSessionValid();
    }

    public void checkOwnership(final Runnable next) {
        if (!canAct()) {
            return;
        }
        // 已有检查进行中时不重复发起
        final long ticket = this.ticket.issueTicket(UserSession.getUserId());
        if (ticket == 0L) {
            return;
        }
        dismissDialog();
        dialog = new AlertDialog.Builder(activity).setMessage("正在检查群和部落归属…").create();
        // Non-cancelable, so only a result or reset() closes it.
        dialog.setCancelable(false);
        dialog.show();
        com.jalrino.talk.ui.cancelaccount.DeletionPreflight.run(new ApiUtils.ResultCallback<DeactivationPreflight>() {
            @Override
            public void onSuccess(final DeactivationPreflight summary) {
                activity.runOnUiThread(() -> {
                    // Drops the result if the page paused or the account changed since the ticket
                    // was issued; a successful redeem frees the slot for the next check.
                    if (!canAct() || !OwnershipChecker.this.ticket.redeemTicket(ticket, UserSession.getUserId())) {
                        if (resumed && !isSessionValid()) {
                            dismissDialog();
                        }
                        return;
                    }
                    dismissDialog();
                    // 仅在身份有效时采用人工处理标记
                    manualProcessing = summary.valid && summary.manualProcessing;
                    if (summary.ready) {
                        if (next != null) {
                            next.run();
                        }
                    } else {
                        showBlockers(summary, next);
                    }
                });
            }

            @Override
            public void onFailed(String code, String msg) {
                // 失败按空结果处理
                onSuccess(DeactivationPreflight.fromJson(null));
            }
        });
    }

    /**
     * 列出需要移交或解散的群和部落，并提供重新检查与意见反馈入口。
     */
    private void showBlockers(final DeactivationPreflight summary, final Runnable next) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Converts 24 dp to pixels; at density 2.0 this is 48 px of side padding.
        int pad = (int) (24 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, 0, pad, 0);
        TextView tip = new TextView(activity);
        tip.setTextColor(activity.getResources().getColor(R.color.im_text_primary));
        tip.setTextSize(16);
        tip.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
        // The handoff instructions appear only for a valid result with listed groups; otherwise
        // the text says ownership could not be confirmed.
        tip.setText(summary.valid && !summary.groups.isEmpty()
                ? "注销前，请将以下群和部落移交给符合条件的现有成员，或主动解散。"
                + "点击进入资料页处理，完成后返回此页重新检查。"
                : "暂时无法确认群和部落归属，当前不能继续注销。"
                + "请重试，或通过意见反馈寻求帮助。");
        layout.addView(tip);
        for (final DeactivationPreflight.PreflightGroup group : summary.groups) {
            Button button = new Button(activity);
            button.setAllCaps(false);
            button.setMinHeight((int) (48 * activity.getResources().getDisplayMetrics().density));
            // The label joins a tribe-or-group prefix, the name (or the id if the name is empty)
            // and an action suffix that depends on transferable.
            button.setText(("tribe".equals(group.groupKind) ? "部落 · " : "群 · ")
                    + (group.groupName.isEmpty() ? group.groupId : group.groupName)
                    + (group.transferable ? " · 去处理" : " · 需要协助"));
            button.setOnClickListener(v -> {
                if (!canAct()) {
                    return;
                }
                dismissDialog();
                // Transferable groups open the team info page with the flags it needs for this
                // handoff; the others go to feedback, which itself requires canAct.
                if (group.transferable) {
                    Intent intent = new Intent(activity, TeamInfoNewActivity.class);
                    intent.putExtra("teamId", group.groupId);
                    intent.putExtra("isTribe", "tribe".equals(group.groupKind));
                    intent.putExtra("deletionOwnership", true);
                    activity.startActivity(intent);
                } else {
                    openFeedback();
                }
            });
            layout.addView(button);
        }
        if (summary.hasMore) {
            TextView more = new TextView(activity);
            more.setText("还有更多群或部落。处理后请重新检查。");
            more.setTextColor(activity.getResources().getColor(R.color.im_text_secondary));
            layout.addView(more);
        }
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(layout);
        dialog = new AlertDialog.Builder(activity).setTitle("注销前移交或解散群和部落")
                .setView(scroll)
                .setPositiveButton("重新检查", (d, which) -> checkOwnership(next))
                .setNeutralButton("意见反馈", (d, which) -> openFeedback())
                .setNegativeButton("返回", null).create();
        dialog.show();
    }
}
