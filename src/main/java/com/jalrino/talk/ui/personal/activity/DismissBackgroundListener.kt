/*
 * PopupWindow dismiss listener that sets the white rounded drawable back on the
 * mConstraintLayout_if child of the given view. It is the counterpart of
 * HighlightBackgroundListener. A null view or a missing child is ignored.
 */
package com.jalrino.talk.ui.personal.activity

import android.view.View
import android.widget.PopupWindow
import androidx.constraintlayout.widget.ConstraintLayout
import com.jalrino.talk.R

internal class DismissBackgroundListener(private val view: View?) : PopupWindow.OnDismissListener {

    override fun onDismiss() {
        if (view == null) return
        val mConstraintLayoutIf = view.findViewById<ConstraintLayout>(R.id.mConstraintLayout_if)
        mConstraintLayoutIf?.setBackgroundResource(R.drawable.round_rect_white_radius_7)
    }
}
