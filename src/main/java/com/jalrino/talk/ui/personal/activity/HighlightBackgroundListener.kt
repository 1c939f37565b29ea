/*
 * CommentActionsPopup highlight callback that sets the d6d9de rounded drawable on the
 * mConstraintLayout_if child of the given view. DismissBackgroundListener puts the white drawable
 * back. A null view or a missing child is ignored.
 */
package com.jalrino.talk.ui.personal.activity

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.jalrino.talk.R
import com.jalrino.talk.utils.CommentActionsPopup

internal class HighlightBackgroundListener(private val view: View?) : CommentActionsPopup.HighlightListener {

    override fun applyHighlightBackground() {
        if (view == null) return
        val mConstraintLayoutIf = view.findViewById<ConstraintLayout>(R.id.mConstraintLayout_if)
        mConstraintLayoutIf?.setBackgroundResource(R.drawable.round_rect_d6d9de_radius_7)
    }
}
