/*
 * This property reference is bound to one FriendCircleActivity, and its get and set go straight to
 * that activity's mFriendCircleAdapter field.
 */
package com.jalrino.talk.ui.friendscircle.activity

import com.jalrino.talk.ui.friendscircle.adapter.FriendCircleAdapter
import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class OnResumeAdapterProperty(activity: FriendCircleActivity) : MutablePropertyReference0Impl(activity, FriendCircleActivity::class.java, "mFriendCircleAdapter", "getMFriendCircleAdapter()Lcom/jalrino/talk/ui/friendscircle/adapter/FriendCircleAdapter;", 0) {
    override fun get(): Any? {
        return ((this.receiver) as FriendCircleActivity).mFriendCircleAdapter
    }

    /**
     * The field is lateinit, so null, like a value of any other type, fails the cast.
     */
    override fun set(value: Any?) {
        ((this.receiver) as FriendCircleActivity).mFriendCircleAdapter = value as FriendCircleAdapter
    }
}
