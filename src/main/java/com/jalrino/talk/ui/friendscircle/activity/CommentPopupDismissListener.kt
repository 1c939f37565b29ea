/*
 * Runs when the comment popup closes: clears the highlighted view's background to transparent and
 * resets the adapter's bLongPress flag, so the next long-press starts from a clean state.
 */
package com.jalrino.talk.ui.friendscircle.activity

import android.graphics.Color
import android.view.View
import android.widget.PopupWindow

import com.jalrino.talk.ui.friendscircle.adapter.FriendCircleDetailsCommentAdapter

internal class CommentPopupDismissListener(
    private val view: View?,
    private val adapter: FriendCircleDetailsCommentAdapter?
) : PopupWindow.OnDismissListener {

    override fun onDismiss() {
        view!!.setBackgroundColor(Color.TRANSPARENT)
        adapter!!.bLongPress = false
    }
}
