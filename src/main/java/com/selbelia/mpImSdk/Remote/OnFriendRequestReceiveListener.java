/*
 * Listener given two separate counts, one for friend requests and one for group notifications.
 */
package com.selbelia.mpImSdk.Remote;


public interface OnFriendRequestReceiveListener {
    void FriendRequestReceive(int count);

    void GroupNotificationReceive(int count);
}
