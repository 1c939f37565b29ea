/*
 * Honor push service callback: a non-empty new token replaces the stored one in TokenManager,
 * alongside the one-off request made in PushInitializer.initHonor. Data messages are received but
 * only turned into text of their payload.
 */
package com.jalrino.lib_push.callback.honor;

import android.text.TextUtils;

import com.hihonor.push.sdk.HonorMessageService;
import com.hihonor.push.sdk.HonorPushDataMsg;
import com.jalrino.lib_push.store.TokenManager;

public class HonorPushMessageService extends HonorMessageService {
    private static final String TAG = "HonorPush";

    @Override
    public void onNewToken(String token) {
        String logText = "onNewToken, empty=" + TextUtils.isEmpty(token);
        if (!TextUtils.isEmpty(token)) {
            TokenManager.getInstance().setToken(token);
        }
    }

    @Override
    public void onMessageReceived(HonorPushDataMsg message) {
        String logText = "onMessageReceived: " + (message == null ? "null" : message.getData());
    }
}
