/*
 * Listener handed one SilentNotificationBean each time such a notification arrives.
 */
package com.selbelia.mpImSdk.Remote;

import com.selbelia.mpImSdk.Bean.SilentNotificationBean;

public interface OnSilentNotificationReceiveListener {
    void OnReceiveNotification(SilentNotificationBean silentNotificationBean);
}
