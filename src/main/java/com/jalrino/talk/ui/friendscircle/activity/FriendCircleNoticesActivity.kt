package com.jalrino.talk.ui.friendscircle.activity

import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.netease.nim.uikit.reminder.ReminderManager

/**
 * The moments message list opened from the feed header's unread badge. Opening it marks the
 * moments messages read, which clears the badge.
 */
class FriendCircleNoticesActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "消息"
        val empty = TextView(this)
        empty.gravity = Gravity.CENTER
        empty.text = "暂无新消息"
        setContentView(empty)
        ReminderManager.getInstance().updateFriendCircleUnreadNum(0)
    }
}
