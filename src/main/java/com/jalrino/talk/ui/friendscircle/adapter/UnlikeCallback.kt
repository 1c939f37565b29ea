/*
 * Undoes a like locally once the server accepts the unlike: it deselects the view, lowers the
 * count, removes the current user's like records and refreshes the label.
 */
package com.jalrino.talk.ui.friendscircle.adapter

import android.text.TextUtils
import android.widget.TextView
import com.jalrino.talk.ui.api.ServerApi
import com.jalrino.talk.ui.friendscircle.entity.FirendCircleLikeUnlikeEntity
import com.jalrino.talk.ui.friendscircle.entity.MomentsBean
import com.netease.nim.uikit.UserCache

class UnlikeCallback(private val view: TextView, private val momentsBean: MomentsBean?) : ServerApi.ResultCallback<FirendCircleLikeUnlikeEntity?> {
    override fun onSuccess(entity: FirendCircleLikeUnlikeEntity?) {
        view.setSelected(false)
        if (momentsBean == null) {
            return
        }
        momentsBean.setLikenum(momentsBean.getLikenum() - 1)
        if (momentsBean.getLikes() != null) {
            // Removes through the iterator so entries can be dropped while looping. Every record
            // with the current account is removed, not only the first.
            val it: MutableIterator<MomentsBean.LikesBean> = momentsBean.getLikes().iterator()
            while (it.hasNext()) {
                val bean = it.next()
                if (bean != null && TextUtils.equals(UserCache.getAccount(), bean.getAccid())) {
                    it.remove()
                }
            }
        }
        // A count of 0 or less shows the plain like label. For example, 1 becomes 0 and shows that
        // label, and 1000 becomes 999 and shows "999".
        view.setText(if (momentsBean.getLikenum() <= 0) "赞" else if (momentsBean.getLikenum() > 999) "999+" else momentsBean.getLikenum().toString() + "")
    }

    override fun onFailed(errno: String?, errmsg: String?) {}
}
