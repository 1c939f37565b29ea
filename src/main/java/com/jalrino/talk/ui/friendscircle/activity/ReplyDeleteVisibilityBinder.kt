/*
 * Decides, for the comment actions popup, whether the delete view shows. Only the delete anchor is
 * handled: it shows when the reply at the given position was written by the current account, and
 * is hidden otherwise.
 */
package com.jalrino.talk.ui.friendscircle.activity

import android.text.TextUtils
import android.view.View

import com.jalrino.talk.R
import com.jalrino.talk.ui.friendscircle.entity.MomentsBean
import com.jalrino.talk.utils.CommentActionsPopup
import com.netease.nim.uikit.UserCache

class ReplyDeleteVisibilityBinder(private val bean: MomentsBean?, private val position: Int) :
    CommentActionsPopup.ItemActionListener<View> {

    override fun bindDeleteVisibility(target: View?, anchorId: Int) {
        if (anchorId != R.id.txt_lfcca_delete) {
            return
        }

        // position must be a valid index into bean.replies.
        target!!.visibility = if (TextUtils.equals(bean!!.replies[position].accid, UserCache.getAccount())) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }
}
