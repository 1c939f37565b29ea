/*
 * Grid layout manager that reports it cannot scroll vertically. ColumnSpanCountListener reassigns
 * its spanCount as the view's width changes.
 */
package com.jalrino.talk.ui.friendscircle.activity

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

class LikesLayoutManager(private val scope: FriendCircleDetailsScope,context: Context?, spanCount: Int) :
    GridLayoutManager(context, spanCount) {
    override fun canScrollVertically(): Boolean {
        return false
    }
}
