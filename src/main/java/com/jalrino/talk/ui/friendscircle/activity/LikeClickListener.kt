/*
 * Toggles the like on the current moment. The like text view's selected state decides between
 * unlike and like, and that view is passed to the activity's call.
 */
package com.jalrino.talk.ui.friendscircle.activity

import android.view.View
import android.widget.TextView
import com.jalrino.talk.R
import kotlin.jvm.internal.Ref

internal class LikeClickListener(private val scope: FriendCircleDetailsScope, private val likeId: Ref.IntRef) : View.OnClickListener {
    override fun onClick(v: View?) {
        val mTxtIfcLike = scope.activity.findViewById<TextView>(R.id.txt_ifc_like)
        if (mTxtIfcLike.isSelected) {
            //取消点赞
            likeId.element = scope.activity.queryLikeID(scope.activity.mMomentBean)
            scope.activity.unLike(likeId.element.toString(), scope.activity.findViewById(R.id.txt_ifc_like))
        } else {
            //点赞
            scope.activity.like(scope.activity.mMomentBean!!.id.toString(), scope.activity.findViewById(R.id.txt_ifc_like))
        }
    }
}
