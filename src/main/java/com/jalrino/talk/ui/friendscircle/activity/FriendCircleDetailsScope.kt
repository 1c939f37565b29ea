package com.jalrino.talk.ui.friendscircle.activity

/** What the detail screen's listeners and layout managers reach: the detail screen itself. */
interface FriendCircleDetailsScope {
    val activity: FriendCircleDetailsActivity
}
