/*
 * Recomputes the likes grid's column count each time the observed view is laid out, fitting as
 * many fixed-width columns as the view's width inside its padding allows.
 */
package com.jalrino.talk.ui.friendscircle.activity

import android.view.View

internal class ColumnSpanCountListener(
    private val scope: FriendCircleDetailsScope,
    private val likesLayoutManager: LikesLayoutManager,
) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        v: View,
        left: Int, top: Int, right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
    ) {
        val itemViewWidth = 24 * 2 // 每列的宽度（dp）
        val dp = (itemViewWidth * scope.activity.resources.displayMetrics.density).toInt().coerceAtLeast(1)
        val availableWidth = v.width - v.paddingLeft - v.paddingRight
        // The dp value converts 48 dp to pixels (96 px at density 2.0). A 1000 px view with 40 px
        // padding gets 960 / 96 = 10 columns, and a view narrower than one column still gets 1.
        likesLayoutManager.spanCount = (availableWidth / dp).coerceAtLeast(1)
    }
}
