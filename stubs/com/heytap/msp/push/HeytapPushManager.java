// Stand-in for OPPO/Heytap push's com.heytap.msp.push.HeytapPushManager. Plain stand-in: no
// Heytap push service and no network. getRegisterID is null and register answers onRegister with
// a failure code, unless a test set a register id with setStandInToken.
package com.heytap.msp.push;

import android.content.Context;

import com.heytap.msp.push.callback.ICallBackResultService;

public class HeytapPushManager {

    /** Code passed to onRegister when no register id is available. */
    public static final int ERROR_NOT_AVAILABLE = -1;

    private static volatile String standInToken;
    private static volatile boolean initialized;

    private HeytapPushManager() {
    }

    /** For tests: the register id handed out from now on (null for none). */
    public static void setStandInToken(String token) {
        standInToken = token;
    }

    public static void init(Context context, boolean debug) {
        initialized = true;
    }

    public static String getRegisterID() {
        return standInToken;
    }

    public static void register(Context context, String appKey, String appSecret,
                                ICallBackResultService callback) {
        if (callback == null) {
            return;
        }
        String token = standInToken;
        if (token != null) {
            callback.onRegister(0, token);
        } else {
            callback.onRegister(ERROR_NOT_AVAILABLE, null);
        }
    }
}
