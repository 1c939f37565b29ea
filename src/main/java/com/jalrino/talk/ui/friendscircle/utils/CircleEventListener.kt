package com.jalrino.talk.ui.friendscircle.utils

import androidx.recyclerview.widget.RecyclerView
import com.jalrino.talk.ui.friendscircle.adapter.FriendCircleCommentAdapter
import com.jalrino.talk.ui.friendscircle.adapter.FriendCircleDetailsCommentAdapter
import com.jalrino.talk.ui.friendscircle.entity.MomentsBean

/**
 * What the moments feed adapter asks of its screen: refill after a moment is deleted, open the
 * comment box for a moment or a reply to a comment, and close it again.
 */
interface CircleEventListener {
    fun onDeleteMoment()

    fun onComment(c: MomentsBean?, d: RecyclerView?)

    fun onReplyComment(
        mHint: String?,
        c: MomentsBean.RepliesBean?,
        d: FriendCircleCommentAdapter?,
        mDetailsAdapter: FriendCircleDetailsCommentAdapter?
    )

    fun onHideComment(mFrom: Int)
}
