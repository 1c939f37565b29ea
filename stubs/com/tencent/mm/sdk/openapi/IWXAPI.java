// Stand-in for the legacy WeChat SDK's com.tencent.mm.sdk.openapi.IWXAPI (libammsdk).
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
