/*
 * When the popup closes, clears the view's highlight and tells the comment adapter that the
 * long-press state has ended.
 */
package com.jalrino.talk.ui.friendscircle.adapter

import android.graphics.Color
import android.view.View
import android.widget.PopupWindow

class PopupDismissListener(private val view: View?, private val adapter: FriendCircleCommentAdapter?) : PopupWindow.OnDismissListener {
    override fun onDismiss() {
        view!!.setBackgroundColor(Color.TRANSPARENT)
        adapter!!.setBLongPress(false)
    }
}
