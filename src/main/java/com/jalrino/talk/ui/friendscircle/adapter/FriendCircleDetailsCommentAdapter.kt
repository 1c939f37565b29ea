package com.jalrino.talk.ui.friendscircle.adapter

import android.text.TextUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jalrino.talk.ui.friendscircle.activity.FriendCircleDetailsActivity
import com.jalrino.talk.ui.friendscircle.entity.MomentsBean

/**
 * All comments of a moment on its detail screen: "name: text", or "name 回复 other: text" for a
 * reply to someone. While a row's action menu is open (long press) the rows keep their highlight.
 */
class FriendCircleDetailsCommentAdapter(
    layoutResId: Int,
    data: List<MomentsBean.RepliesBean>?,
    val mMomentID: String?,
    val mPostion: Int,
    val activity: FriendCircleDetailsActivity
) : BaseQuickAdapter<MomentsBean.RepliesBean, BaseViewHolder>(layoutResId, data) {

    private var longPress = false

    fun setBLongPress(value: Boolean) {
        longPress = value
    }

    fun getBLongPress(): Boolean = longPress

    override fun convert(helper: BaseViewHolder?, item: MomentsBean.RepliesBean?) {
        if (helper == null || item == null) return
        val text = StringBuilder(item.name ?: "")
        if (!TextUtils.isEmpty(item.to_user_name)) {
            text.append(" 回复 ").append(item.to_user_name)
        }
        text.append(": ").append(item.content ?: "")
        CircleRowText.set(helper.itemView, text)
    }
}
