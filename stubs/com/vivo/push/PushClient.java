// Stand-in for vivo push's com.vivo.push.PushClient. Plain stand-in: no vivo push service and no
// network. turnOnPush answers state 101 (not supported) and getRegId null, unless a test set a
// reg id with setStandInToken; then turnOnPush answers 0 and getRegId returns it.
package com.vivo.push;

import android.content.Context;

import com.vivo.push.util.VivoPushException;

public class PushClient {

    /** State reported when push is not available (vivo: system not supported). */
    public static final int STATE_NOT_SUPPORTED = 101;

    private static final PushClient INSTANCE = new PushClient();
    private static volatile String standInToken;

    private PushClient() {
    }

    /** For tests: the reg id handed out from now on (null for none). */
    public static void setStandInToken(String token) {
        standInToken = token;
    }

    public static PushClient getInstance(Context context) {
        return INSTANCE;
    }

    public void initialize() throws VivoPushException {
    }

    public void turnOnPush(IPushActionListener listener) {
        if (listener != null) {
            listener.onStateChanged(standInToken != null ? 0 : STATE_NOT_SUPPORTED);
        }
    }

    public String getRegId() {
        return standInToken;
    }
}
