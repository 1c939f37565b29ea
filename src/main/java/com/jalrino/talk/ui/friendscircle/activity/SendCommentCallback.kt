package com.jalrino.talk.ui.friendscircle.activity

import androidx.recyclerview.widget.RecyclerView
import com.jalrino.talk.ui.account.ApiUtils
import com.jalrino.talk.ui.friendscircle.entity.MomentsBean
import com.jalrino.talk.ui.friendscircle.entity.sendCommentEntity

/**
 * The feed's comment-sent handler for FriendsCircleApi.addReply: the same handling as the
 * adapter's SendCommentCallback (append the reply to the moment and redraw its comment list).
 */
class SendCommentCallback(bean: MomentsBean, view: RecyclerView?) : ApiUtils.ResultCallback<sendCommentEntity?> {
    private val delegate = com.jalrino.talk.ui.friendscircle.adapter.SendCommentCallback(bean, view)

    override fun onSuccess(t: sendCommentEntity?) {
        delegate.onSuccess(t)
    }

    override fun onFailed(code: String?, msg: String?) {
        delegate.onFailed(code, msg)
    }
}
