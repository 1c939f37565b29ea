// Stand-in for Honor Push's com.hihonor.push.sdk.HonorMessageService. Plain stand-in: no Honor
// push service delivers anything here, so the callbacks run only when something calls them.
package com.hihonor.push.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HonorMessageService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onNewToken(String token) {
    }

    public void onMessageReceived(HonorPushDataMsg message) {
    }
}
