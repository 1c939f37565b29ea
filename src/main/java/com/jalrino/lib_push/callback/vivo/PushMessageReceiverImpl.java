/*
 * vivo push receiver: onReceiveRegId forwards each registration ID to TokenManager after the base
 * class handles it, alongside the turnOnPush callback in PushInitializer. Pass-through messages go
 * to the base class before their text is read.
 */
package com.jalrino.lib_push.callback.vivo;

import android.content.Context;

import com.jalrino.lib_push.store.TokenManager;
import com.vivo.push.model.UnvarnishedMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public class PushMessageReceiverImpl extends OpenClientPushMessageReceiver {
    public static final String TAG = "VivoPush";
    @Override
    public void onReceiveRegId(Context context, String regId) {
        super.onReceiveRegId(context, regId);
        TokenManager.getInstance().setToken(regId);
    }

    @Override
    public void onTransmissionMessage(Context context, UnvarnishedMessage unvarnishedMessage) {
        super.onTransmissionMessage(context, unvarnishedMessage);
        String logText = " onTransmissionMessage= " + unvarnishedMessage.getMessage();
    }
}
