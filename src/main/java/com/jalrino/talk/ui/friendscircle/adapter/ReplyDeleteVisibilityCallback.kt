/*
 * Sets visibility per popup action item. Only the delete item is changed: it is visible just when
 * the reply's accid matches the current user's account. Other items are left as they are.
 */
package com.jalrino.talk.ui.friendscircle.adapter

import android.text.TextUtils
import android.view.View
import com.jalrino.talk.R
import com.jalrino.talk.ui.friendscircle.entity.MomentsBean
import com.jalrino.talk.utils.CommentActionsPopup
import com.netease.nim.uikit.UserCache

class ReplyDeleteVisibilityCallback(private val reply: MomentsBean.RepliesBean?) : CommentActionsPopup.ItemActionListener<View> {
    override fun bind(bean: View?, action: Int) {
        if (action != R.id.txt_lfcca_delete) {
            return
        }
        bean!!.setVisibility(if (TextUtils.equals(reply!!.getAccid(), UserCache.getAccount())) View.VISIBLE else View.GONE)
    }
}
