// Stand-in for Honor Push's com.hihonor.push.sdk.HonorPushClient. Plain stand-in: no Honor push
// service and no network. checkSupportHonorPush answers false; getPushToken answers onFailure
// unless a test set a token with setStandInToken, which it then hands to onSuccess.
package com.hihonor.push.sdk;

import android.content.Context;

public class HonorPushClient {

    /** Error code reported when no token is available. */
    public static final int ERROR_NO_TOKEN = -1;

    private static final HonorPushClient INSTANCE = new HonorPushClient();
    private static volatile String standInToken;

    private Context context;
    private boolean autoInitEnabled;

    private HonorPushClient() {
    }

    /** For tests: the token getPushToken hands out from now on (null for none). */
    public static void setStandInToken(String token) {
        standInToken = token;
    }

    public static HonorPushClient getInstance() {
        return INSTANCE;
    }

    public boolean checkSupportHonorPush(Context context) {
        return false;
    }

    public void init(Context context, boolean autoInitEnabled) {
        this.context = context;
        this.autoInitEnabled = autoInitEnabled;
    }

    public void getPushToken(HonorPushCallback<String> callback) {
        String token = standInToken;
        if (token != null) {
            callback.onSuccess(token);
        } else {
            callback.onFailure(ERROR_NO_TOKEN, "Honor push is not available");
        }
    }
}
