// Stand-in for Xiaomi push's com.xiaomi.mipush.sdk.MiPushClient. Plain stand-in: no Xiaomi push
// service and no network; registerPush only records the app id, and getRegId is null unless a
// test set a reg id with setStandInToken.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

    private static volatile String standInToken;
    private static volatile String appId;

    private MiPushClient() {
    }

    /** For tests: the reg id handed out from now on (null for none). */
    public static void setStandInToken(String token) {
        standInToken = token;
    }

    public static void registerPush(Context context, String appId, String appKey) {
        MiPushClient.appId = appId;
    }

    public static String getRegId(Context context) {
        return standInToken;
    }
}
