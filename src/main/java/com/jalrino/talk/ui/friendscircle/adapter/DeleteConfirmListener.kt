/*
 * On confirm, asks the adapter to delete the moment by its id, using the holder's position as read
 * at confirm time.
 */
package com.jalrino.talk.ui.friendscircle.adapter

import android.content.DialogInterface

class DeleteConfirmListener(val parent: DeleteClickListener) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, i: Int) {
        parent.adapter.deleteFriendCircle(parent.bean.id.toString(), parent.holder.adapterPosition)
    }
}
