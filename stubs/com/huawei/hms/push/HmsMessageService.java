// Stand-in for Huawei HMS Push Kit's com.huawei.hms.push.HmsMessageService. Plain stand-in: no
// HMS Core delivers anything here, so the callbacks run only when something calls them.
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HmsMessageService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    public void onTokenError(Exception e) {
    }
}
