/*
 * Updates local state after the server accepts a like: it selects the like view, adds a like
 * record for the current user, raises the count and refreshes the label. Failure changes nothing.
 */
package com.jalrino.talk.ui.friendscircle.adapter

import android.widget.TextView
import com.jalrino.talk.ui.api.ServerApi
import com.jalrino.talk.ui.friendscircle.entity.FirendCircleLikeUnlikeEntity
import com.jalrino.talk.ui.friendscircle.entity.MomentsBean
import com.netease.nim.uikit.UserCache

class LikeCallback(private val view: TextView, private val momentsBean: MomentsBean?) : ServerApi.ResultCallback<FirendCircleLikeUnlikeEntity?> {
    override fun onSuccess(entity: FirendCircleLikeUnlikeEntity?) {
        // The view is selected even when there is no moment to update.
        view.setSelected(true)
        if (momentsBean == null) {
            return
        }
        // Creates the likes list on the first like so the add below has a list to add to.
        if (momentsBean.getLikes() == null) {
            momentsBean.setLikes(ArrayList<MomentsBean.LikesBean>())
        }
        val likesBean: MomentsBean.LikesBean = MomentsBean.LikesBean()
        likesBean.setCreate_time(System.currentTimeMillis().toString() + "")
        likesBean.setUser_id(UserCache.getmUserID())
        likesBean.setAccid(UserCache.getAccount())
        likesBean.setId(entity!!.getResultData().getLikeid())
        momentsBean.getLikes().add(likesBean)
        momentsBean.setLikenum(momentsBean.getLikenum() + 1)
        // Counts above 999 show as "999+". For example, 1000 after the increment shows "999+" and
        // 42 shows "42".
        view.setText(if (momentsBean.getLikenum() > 999) "999+" else momentsBean.getLikenum().toString() + "")
    }

    override fun onFailed(errno: String?, errmsg: String?) {}
}
