/*
 * Listener handed the list of SilentNotificationBean items gathered while the client was offline.
 */
package com.selbelia.mpImSdk.Remote;

import com.selbelia.mpImSdk.Bean.SilentNotificationBean;

import java.util.List;

public interface OffLineSilentNotificationListener {
    void onReceiveSilentNotification(List<SilentNotificationBean> silentNotificationBeans);
}
