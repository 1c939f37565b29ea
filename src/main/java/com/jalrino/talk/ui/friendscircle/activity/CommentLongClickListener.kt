/*
 * Handles long presses on comment rows. It flags the comment adapter as in long-press mode. When
 * the pressed position falls within the moment's replies, it tints the row and asks the activity
 * to show the comment actions.
 */
package com.jalrino.talk.ui.friendscircle.activity

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jalrino.talk.R
import com.jalrino.talk.app.AppApplication

/**
 * 评论长按点击事件
 */
internal class CommentLongClickListener(private val scope: FriendCircleDetailsScope) : BaseQuickAdapter.OnItemLongClickListener {
    override fun onItemLongClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, v: View, position: Int): Boolean {
        // This runs before the bounds checks, so the adapter is flagged even when no menu opens.
        // The adapter must already exist, or the !! throws.
        scope.activity.mFriendCircleDetailsCommentAdapter!!.setBLongPress(true)
        if (scope.activity.mMomentBean != null && scope.activity.mMomentBean!!.replies != null) {
            // Positions at or beyond the replies count get no highlight and no menu.
            if (scope.activity.mMomentBean!!.replies.size > position) {
                (v.setBackgroundColor(
                    AppApplication.getInstance().resources.getColor(R.color._becbe8)
                ))
                scope.activity.showCommentActions(
                    v,
                    scope.activity.mMomentBean,
                    position,
                    scope.activity.mFriendCircleDetailsCommentAdapter
                )
            }
        }
        // Returning true consumes the long press even when nothing was shown.
        return true
    }
}
