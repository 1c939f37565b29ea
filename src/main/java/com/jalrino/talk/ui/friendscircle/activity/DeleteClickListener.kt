/*
 * Asks for confirmation before deleting the moment. The dialog's delete button goes to
 * DeleteConfirmListener, which reaches the activity through this listener's scope.
 */
package com.jalrino.talk.ui.friendscircle.activity

import android.view.View
import com.jalrino.talk.utils.DialogUtils

internal class DeleteClickListener(val scope: FriendCircleDetailsScope) : View.OnClickListener {
    override fun onClick(v: View?) {
        DialogUtils.showConfirmDialog(scope.activity.mContext, "提示", "确定要删除吗？", "取消", "删除", DeleteConfirmListener(this))
    }
}
