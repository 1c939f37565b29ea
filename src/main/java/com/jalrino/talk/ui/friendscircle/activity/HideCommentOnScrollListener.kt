/*
 * Hides the comment input layout on every scroll change of the nested scroll view, whatever the
 * direction or distance moved.
 */
package com.jalrino.talk.ui.friendscircle.activity

import androidx.core.widget.NestedScrollView

/**
 * 隐藏评论框
 */
internal class HideCommentOnScrollListener(private val scope: FriendCircleDetailsScope) : NestedScrollView.OnScrollChangeListener {
    override fun onScrollChange(v: NestedScrollView?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        scope.activity.hideCommentLayout()
    }
}
