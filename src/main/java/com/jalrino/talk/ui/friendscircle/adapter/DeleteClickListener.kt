/*
 * Opens a confirmation dialog on click. The delete runs only on confirm, through
 * DeleteConfirmListener, which reads this listener's adapter, bean and holder.
 */
package com.jalrino.talk.ui.friendscircle.adapter

import android.view.View
import com.chad.library.adapter.base.BaseViewHolder
import com.jalrino.talk.ui.friendscircle.entity.MomentsBean
import com.jalrino.talk.utils.DialogUtils

class DeleteClickListener(val adapter: FriendCircleAdapter, val bean: MomentsBean, val holder: BaseViewHolder) : View.OnClickListener {
    override fun onClick(view: View) {
        DialogUtils.showConfirmDialog(view.context, "提示", "确定要删除吗？", "取消", "删除", DeleteConfirmListener(this))
    }
}
