/*
 * Sends the outcome of a cancellation submission back through the activity's
 * deliverSubmissionResult, which receives all UI work as a Runnable. A success only clears
 * submitting and shows a toast. A failure clears submitting and shows the server message; the
 * pending-deactivation errno then cancels the timer and exits the screen, while any other errno
 * asks ownership to recheck with no follow-up action.
 */
package com.jalrino.talk.ui.cancelaccount;

import com.jalrino.common.utils.ToastUtils;
import com.jalrino.talk.ui.api.ServerApi;

class SubmitResultCallback implements ServerApi.ResultCallback<Void> {
    final CancelAccountGetVerifyCodeActivity.SubmitCallbackHolder submission;

    SubmitResultCallback(CancelAccountGetVerifyCodeActivity.SubmitCallbackHolder submission) {
        this.submission = submission;
    }

    @Override
    public void onSuccess(Void result) {
        submission.activity.deliverSubmissionResult(() -> {
            submission.activity.submitting = false;
            ToastUtils.show("申请结果尚未确认，请查询注销进度");
        });
    }

    @Override
    public void onFailed(String errno, String errmsg) {
        submission.activity.deliverSubmissionResult(() -> {
            submission.activity.submitting = false;
            ToastUtils.show(errmsg);
            if (DeactivationState.PENDING_STATUS.equals(errno)) {
                if (submission.activity.timer != null) { submission.activity.timer.cancel(); }
                submission.activity.exit();
            } else submission.activity.ownership.checkOwnership((Runnable) null);
        });
    }
}
