/*
 * Appends a newly sent comment's reply to the comment adapter when the send request succeeds.
 * Nothing happens when the adapter is null.
 */
package com.jalrino.talk.ui.friendscircle.activity

import com.jalrino.talk.ui.account.ApiClient
import com.jalrino.talk.ui.friendscircle.adapter.FriendCircleCommentAdapter
import com.jalrino.talk.ui.friendscircle.entity.sendCommentEntity

class CommentSendCallback internal constructor(private val adapter: FriendCircleCommentAdapter?) : ApiClient.ResultCallback<sendCommentEntity> {

    /**
     * Failures are ignored, so the comment list stays unchanged.
     */
    override fun onFailed(code: String?, errorMsg: String?) {
    }

    override fun onSuccess(entity: sendCommentEntity?) {
        if (entity != null && entity.getResultData() != null && this.adapter != null) {
            // The reply goes at the end, so size - 1 is its index. For example, 3 existing
            // comments put the new one at index 3.
            this.adapter.data.add( entity.getResultData()!!.getReply())
            this.adapter.notifyItemInserted(this.adapter.data.size - 1)
        }
    }
}
