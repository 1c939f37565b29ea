/*
 * HMS message service whose onNewToken passes every delivered token to TokenManager.setToken,
 * which itself drops empty values and repeats. Each override calls the base class first, and the
 * message and token-error callbacks only build descriptive text.
 */
package com.jalrino.lib_push.callback.huawei;

import android.text.TextUtils;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;
import com.jalrino.lib_push.store.TokenManager;

public class HwPushService extends HmsMessageService {
    public static final String TAG = "HwPush";
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        String logText = "hms | remoteMessage = " + remoteMessage.getData();
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        String logText = "hms | token empty = " + TextUtils.isEmpty(s);
        TokenManager.getInstance().setToken(s);
    }

    @Override
    public void onTokenError(Exception e) {
        super.onTokenError(e);
        String logText = "hms | error = " + e.getMessage();
    }
}
