/*
 * Clears the held view's background to transparent when the comment popup asks for its highlight
 * to be removed.
 */
package com.jalrino.talk.ui.friendscircle.activity

import android.graphics.Color
import android.view.View

import com.jalrino.talk.utils.CommentActionsPopup

internal class BackgroundResetCallback(private val view: View?) : CommentActionsPopup.HighlightListener {

    override fun resetBackground() {
        view!!.setBackgroundColor(Color.TRANSPARENT)
    }
}
