// Stand-in for Tencent Cloud Huiyan face verification's
// com.tencent.cloud.huiyansdkface.facelight.api.WbCloudFaceVerifySdk (members R8-shortened:
// b() = getInstance, b(Context, Bundle, c.a) = initSdk/login, a(Context, c.b) = startWbFaceVerifySdk,
// a() = release). Plain stand-in: no face verification happens here. Login answers onLoginFailed
// with a d.b error; a started verification finishes with a failed d.c result. Both answer on the
// main thread.
package com.tencent.cloud.huiyansdkface.facelight.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.Serializable;

public class WbCloudFaceVerifySdk {

    /** Error domain of the stand-in's answers. */
    public static final String DOMAIN_NOT_AVAILABLE = "WBFaceErrorDomainNativeProcess";

    private static final WbCloudFaceVerifySdk INSTANCE = new WbCloudFaceVerifySdk();

    private WbCloudFaceVerifySdk() {
    }

    /** The caller's verification parameters, passed in the bundle as "inputData". */
    public static class InputData implements Serializable {
    }

    public static WbCloudFaceVerifySdk b() {
        return INSTANCE;
    }

    public void b(Context context, Bundle data,
                  com.tencent.cloud.huiyansdkface.facelight.api.c.a listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.a(notAvailable()));
    }

    public void a(Context context, com.tencent.cloud.huiyansdkface.facelight.api.c.b listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.a(new com.tencent.cloud.huiyansdkface.facelight.api.d.c(notAvailable())));
    }

    public void a() {
    }

    private static com.tencent.cloud.huiyansdkface.facelight.api.d.b notAvailable() {
        return new com.tencent.cloud.huiyansdkface.facelight.api.d.b(DOMAIN_NOT_AVAILABLE, "-1", "刷脸服务不可用",
                "face verification is not available");
    }
}
