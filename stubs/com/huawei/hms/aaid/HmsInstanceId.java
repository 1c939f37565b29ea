// Stand-in for Huawei HMS Push Kit's com.huawei.hms.aaid.HmsInstanceId. Plain stand-in: no HMS
// Core and no network; getToken returns "" (no token) unless a test set one with
// setStandInToken.
package com.huawei.hms.aaid;

import android.content.Context;

import com.huawei.hms.common.ApiException;

public class HmsInstanceId {

    private static volatile String standInToken;

    private HmsInstanceId() {
    }

    /** For tests: the token getToken hands out from now on (null for none). */
    public static void setStandInToken(String token) {
        standInToken = token;
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId();
    }

    public String getToken(String appId, String scope) throws ApiException {
        String token = standInToken;
        return token == null ? "" : token;
    }
}
