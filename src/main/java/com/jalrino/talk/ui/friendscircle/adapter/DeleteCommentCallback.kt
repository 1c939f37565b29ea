package com.jalrino.talk.ui.friendscircle.adapter

import com.jalrino.talk.ui.api.ServerApi

class DeleteCommentCallback(val adapter: FriendCircleCommentAdapter?, private val position: Int) : ServerApi.ResultCallback<Boolean?> {
    private val comment = adapter?.data?.getOrNull(position)
    override fun onSuccess(b: Boolean?) {
        if (adapter != null) {
            // comment is the entry at position when the request was made. Removal happens only
            // after the server reports success.
            if (comment != null) adapter.data.remove(comment)
            adapter.notifyDataSetChanged()
        }
    }

    override fun onFailed(errno: String?, errmsg: String?) {}
}
