/*
 * Runs when the delete dialog is accepted and tells the activity to delete the current moment by
 * its id as a string. The moment must be non-null here.
 */
package com.jalrino.talk.ui.friendscircle.activity

import android.content.DialogInterface

/**
 * 删除提示框点击确定监听事件
 */
internal class DeleteConfirmListener(private val deleteClickListener: DeleteClickListener) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        deleteClickListener.scope.activity.deleteFriendCircle(deleteClickListener.scope.activity.mMomentBean!!.id.toString())
    }
}
