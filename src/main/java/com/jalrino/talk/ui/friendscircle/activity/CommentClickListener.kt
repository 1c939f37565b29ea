/*
 * Handles taps on the reply button by asking the activity to start a comment on the current
 * moment, passing the comment RecyclerView looked up from the activity's layout.
 */
package com.jalrino.talk.ui.friendscircle.activity

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.jalrino.talk.R

/**
 * 信息列表回复按钮点击监听事件
 */
internal class CommentClickListener(private val scope: FriendCircleDetailsScope) : View.OnClickListener {
    override fun onClick(v: View?) {
        scope.activity.onComment(
            scope.activity.mMomentBean,
            scope.activity.findViewById<RecyclerView>(R.id.mRecyclerView_ifc_comment)
        )
    }
}
