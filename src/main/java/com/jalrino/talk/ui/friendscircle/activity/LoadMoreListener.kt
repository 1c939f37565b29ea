/*
 * Answers the comment adapter's load-more request. While loading more is allowed, it completes the
 * current load, increments the page and requests the next comment page. Otherwise it marks the
 * list as ended.
 */
package com.jalrino.talk.ui.friendscircle.activity

import com.chad.library.adapter.base.BaseQuickAdapter

/**
 * 加载更多
 */
internal class LoadMoreListener(private val scope: FriendCircleDetailsScope) : BaseQuickAdapter.RequestLoadMoreListener {
    override fun onLoadMoreRequested() {
        if (scope.activity.mLoadMoreEnable) {
            scope.activity.mFriendCircleDetailsCommentAdapter!!.loadMoreComplete()
            scope.activity.mPage++
            scope.activity.commentPagination()
        } else {
            scope.activity.mFriendCircleDetailsCommentAdapter!!.loadMoreEnd()
        }
    }
}
