/*
 * Firebase messaging service that keeps TokenManager in step with FCM token changes: onNewToken
 * stores any non-empty token. onMessageReceived only forwards to the base class and builds a
 * description of the sender.
 */
package com.jalrino.lib_push.callback.fcm;

import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.jalrino.lib_push.store.TokenManager;

public class FcmPushMessageService extends FirebaseMessagingService {
    private static final String TAG = "FcmPush";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        String logText = "onMessageReceived from=" + (message == null ? "null" : message.getFrom());
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        String logText = "onNewToken, empty=" + TextUtils.isEmpty(token);
        if (!TextUtils.isEmpty(token)) {
            TokenManager.getInstance().setToken(token);
        }
    }
}
