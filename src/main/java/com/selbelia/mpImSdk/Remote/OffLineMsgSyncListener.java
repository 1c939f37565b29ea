/*
 * Listener told of the outcome of an offline message sync as an integer status.
 */
package com.selbelia.mpImSdk.Remote;


public interface OffLineMsgSyncListener {
    void OnSuccess(int status);
}
