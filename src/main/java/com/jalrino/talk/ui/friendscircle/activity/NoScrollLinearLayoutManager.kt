/*
 * Vertical linear layout manager that reports it cannot scroll vertically, so the RecyclerView
 * using it does not scroll by itself.
 */
package com.jalrino.talk.ui.friendscircle.activity

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

class NoScrollLinearLayoutManager(private val scope: FriendCircleDetailsScope,context: Context?) :
    LinearLayoutManager(context) {
    override fun canScrollVertically(): Boolean {
        return false
    }
}
