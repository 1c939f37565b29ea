/*
 * Handles the reply to deleting one group application notice, named by applyId within groupId, and
 * updates TeamNewMsgNoticeActivity on its UI thread. Replies are dropped when
 * activity.current(groupId) rejects the group. On success it increments loadGeneration, removes
 * the notice from every section, drops sections left empty, clears the busy marks and redraws. On
 * failure it only clears the busy marks and shows the error, leaving the data as it was.
 */
package com.jalrino.talk.ui.cxim.activity;

import android.text.TextUtils;

import com.selbelia.mpImSdk.Bean.ApplyGroupBean;
import com.selbelia.mpImSdk.Remote.GeneralCallback;
import com.jalrino.talk.ui.cxim.bean.GroupNoticeResultEntity;

/**
 *  删除回调
 */
class NoticeRemoveCallback implements GeneralCallback {
    final TeamNewMsgNoticeActivity activity;
    final String groupId;
    final String applyId;

    NoticeRemoveCallback(TeamNewMsgNoticeActivity activity, String groupId, String applyId) {
        this.activity = activity;
        this.groupId = groupId;
        this.applyId = applyId;
    }

    @Override
    public void onSuccess() {
        activity.runOnUiThread(() -> {
            if (!activity.current(groupId)) {
                return;
            }

            activity.loadGeneration++;
            activity.busyNotices.remove(applyId);
            for (GroupNoticeResultEntity groupNoticeResultEntity : activity.mGroupNoticeResultEntities) {
                // Walks the children from the end so each removal does not shift unvisited
                // entries; for children [x, y, x] and applyId x it removes index 2, then 0,
                // leaving [y]. Every child is cast to ApplyGroupBean.
                for (int childIndex = groupNoticeResultEntity.getChildren().size() - 1; childIndex >= 0; childIndex--) {
                    if (TextUtils.equals(applyId, ((ApplyGroupBean) groupNoticeResultEntity.getChildren().get(childIndex)).getId())) {
                        groupNoticeResultEntity.getChildren().remove(childIndex);
                    }
                }
            }
            // A second backward pass removes sections with no children left, so a section that
            // held only this notice disappears.
            for (int i = activity.mGroupNoticeResultEntities.size() - 1; i >= 0; i--) {
                if (activity.mGroupNoticeResultEntities.get(i).getChildren().isEmpty()) {
                    activity.mGroupNoticeResultEntities.remove(i);
                }
            }
            activity.mGroupNoticeAdapter.setBusy(applyId, false);
            activity.renderData();
        });
    }

    @Override
    public void onFail(int code, String errorMsg) {
        activity.runOnUiThread(() -> {
            if (!activity.current(groupId)) {
                return;
            }
            // Clears both busy records as on success, but leaves mGroupNoticeResultEntities
            // untouched.
            activity.busyNotices.remove(applyId);
            activity.mGroupNoticeAdapter.setBusy(applyId, false);
            activity.showFailure(code, errorMsg);
        });
    }
}
