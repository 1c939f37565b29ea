/*
 * A mutable property reference bound to one FriendCircleActivity that reads and writes its
 * mFriendCircleAdapter field. The name and getter signature given to the superclass are what the
 * reference reports.
 */
package com.jalrino.talk.ui.friendscircle.activity

import com.jalrino.talk.ui.friendscircle.adapter.FriendCircleAdapter
import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class InitPresenterAdapterProperty(activity: FriendCircleActivity) : MutablePropertyReference0Impl(activity, FriendCircleActivity::class.java, "mFriendCircleAdapter", "getMFriendCircleAdapter()Lcom/jalrino/talk/ui/friendscircle/adapter/FriendCircleAdapter;", 0) {
    override fun get(): Any? {
        return ((this.receiver) as FriendCircleActivity).mFriendCircleAdapter
    }

    /**
     * Through the cast, set accepts only a FriendCircleAdapter (the field is lateinit); null or any
     * other value fails the cast.
     */
    override fun set(value: Any?) {
        ((this.receiver) as FriendCircleActivity).mFriendCircleAdapter = value as FriendCircleAdapter
    }
}
