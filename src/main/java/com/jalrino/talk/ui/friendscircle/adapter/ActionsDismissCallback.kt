/*
 * Clears a view's highlight by setting its background to transparent when the comment actions
 * popup calls clearHighlight.
 */
package com.jalrino.talk.ui.friendscircle.adapter

import android.graphics.Color
import android.view.View
import com.jalrino.talk.utils.CommentActionsPopup

class ActionsDismissCallback(private val view: View?) : CommentActionsPopup.HighlightListener {
    override fun clearHighlight() {
        view!!.setBackgroundColor(Color.TRANSPARENT)
    }
}
