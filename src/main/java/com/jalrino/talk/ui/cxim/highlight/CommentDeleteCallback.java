/*
 * Handles the reply to a comment delete request on the highlight detail screen: on success it
 * removes the comment's view, and on failure it shows the error message. Both do nothing once the
 * screen's generation differs from the one captured with the request, so a reply from an earlier
 * load cannot touch the current comment list.
 */
package com.jalrino.talk.ui.cxim.highlight;

import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.jalrino.common.util.ToastUtils;

class CommentDeleteCallback implements HighlightRequest.HighlightCallback {
    final TribeHighlightDetailActivity detailActivity;
    final int expectedGeneration;
    final LinearLayout commentView;

    CommentDeleteCallback(TribeHighlightDetailActivity detailActivity,
                          int expectedGeneration, LinearLayout commentView) {
        this.detailActivity = detailActivity;
        this.expectedGeneration = expectedGeneration;
        this.commentView = commentView;
    }

    @Override
    public void onSuccess(JSONObject data) {
        if (expectedGeneration != detailActivity.generation) return;
        detailActivity.comments.removeView(commentView);
    }

    @Override
    public void onFailure(String message) {
        if (expectedGeneration == detailActivity.generation) ToastUtils.show(message);
    }
}
