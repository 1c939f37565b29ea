/*
 * CommentActionsPopup item listener whose click callback ignores both the item and the position.
 */
package com.jalrino.talk.ui.personal.activity

import android.view.View
import com.jalrino.talk.utils.CommentActionsPopup

class EmptyItemClickListener internal constructor() : CommentActionsPopup.ItemActionListener<View> {

    override fun onItemClick(item: View?, position: Int) {
        // 不做任何操作
    }
}
