/*
 * Handles taps on a comment row. When the position maps to an existing reply written by someone
 * other than the logged-in account, it opens a reply to that comment. The input hint names that
 * comment's author.
 */
package com.jalrino.talk.ui.friendscircle.activity

import android.text.TextUtils
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jalrino.talk.R
import com.jalrino.talk.app.AppApplication
import com.jalrino.talk.ui.friendscircle.entity.MomentsBean
import com.netease.nim.uikit.UserCache

/**
 * 评论点击
 */
internal class ReplyItemClickListener(private val scope: FriendCircleDetailsScope) : BaseQuickAdapter.OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, v: View, position: Int) {
        // Negative positions and a null replies list stop here. The moment itself must be
        // non-null, or the !! throws.
        if (position >= 0 && scope.activity.mMomentBean!!.replies != null) {
            if (scope.activity.mMomentBean!!.replies.size > position) {
                // Compares the reply's accid with the current account, so tapping one's own
                // comment does nothing. TextUtils.equals also counts two nulls as equal.
                if (!TextUtils.equals(
                        (scope.activity.mMomentBean!!.replies[position] as MomentsBean.RepliesBean).accid,
                        UserCache.getAccount()
                    )
                ) {
                    // Passes the formatted reply_comment text, the tapped reply, a null third
                    // argument and the comment adapter.
                    scope.activity.onReplyComment(
                        AppApplication.getInstance().getString(
                            R.string.reply_comment,
                            (scope.activity.mMomentBean!!.replies[position]!! as MomentsBean.RepliesBean).name
                        ), scope.activity.mMomentBean!!.replies[position] as MomentsBean.RepliesBean, null,
                        scope.activity.mFriendCircleDetailsCommentAdapter
                    )
                }
            }
        }
    }
}
