/*
 * Applies a sent comment locally: adds the reply returned by the server to the moment's replies,
 * then refreshes and shows the reply list view.
 */
package com.jalrino.talk.ui.friendscircle.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.jalrino.talk.ui.api.ServerApi
import com.jalrino.talk.ui.friendscircle.entity.MomentsBean
import com.jalrino.talk.ui.friendscircle.entity.sendCommentEntity

class SendCommentCallback(private val bean: MomentsBean, private val view: RecyclerView?) : ServerApi.ResultCallback<sendCommentEntity?> {
    override fun onSuccess(entity: sendCommentEntity?) {
        if (entity == null || entity.getResultData() == null) {
            return
        }
        // Uses a new list when the moment has no replies yet. The setReplies call below stores the
        // list back in either case.
        val replies: MutableList<MomentsBean.RepliesBean> = if (bean.getReplies() != null) bean.getReplies() else ArrayList<MomentsBean.RepliesBean>()
        replies.add(entity.getResultData().getReply())
        bean.setReplies(replies)
        // The moment's data is already updated even when no list view or adapter is attached.
        if (view == null || view.adapter == null) {
            return
        }
        view.adapter!!.notifyDataSetChanged()
        view.visibility = View.VISIBLE
    }

    override fun onFailed(errno: String?, errmsg: String?) {}
}
