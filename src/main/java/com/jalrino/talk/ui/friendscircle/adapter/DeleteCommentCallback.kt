package com.jalrino.talk.ui.friendscircle.adapter

import com.jalrino.talk.ui.api.ServerApi

class DeleteCommentCallback(val adapter: FriendCircleCommentAdapter?, private val position: Int) : ServerApi.ResultCallback<Boolean?> {
    override fun onSuccess(b: Boolean?) {
        if (adapter != null) {
            // position indexes the comment adapter's data. Removal happens only after the server
            // reports success.
            adapter.data.removeAt(position)
            adapter.notifyDataSetChanged()
        }
    }

    override fun onFailed(errno: String?, errmsg: String?) {}
}
