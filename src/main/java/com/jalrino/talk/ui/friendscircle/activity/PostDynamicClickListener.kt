/*
 * Opens the post screen when clicked, through the callback's activity and that activity's post
 * request code.
 */
package com.jalrino.talk.ui.friendscircle.activity

import android.view.View

internal class PostDynamicClickListener(private val callback: FriendCircleListCallback) : View.OnClickListener {
    override fun onClick(view: View) {
        this.callback.activity.startActivityForResult(PostDynamicActivity::class.java, FriendCircleActivity.Companion.postDynamicRequestCode())
    }
}
