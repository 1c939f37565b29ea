/*
 * Grid layout manager that reports it cannot scroll vertically, so the RecyclerView using it does
 * not scroll its rows by itself.
 */
package com.jalrino.talk.ui.friendscircle.activity

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

class NoScrollGridLayoutManager(private val scope: FriendCircleDetailsScope,val nData3:List<Any?>, context: Context, spanCount: Int) :
    GridLayoutManager(context, spanCount) {
    override fun canScrollVertically(): Boolean {
        return false
    }
}
