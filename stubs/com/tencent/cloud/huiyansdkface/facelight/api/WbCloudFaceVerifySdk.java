// Stand-in for Tencent Cloud Huiyan face verification's
// com.tencent.cloud.huiyansdkface.facelight.api.WbCloudFaceVerifySdk. Plain stand-in: no face
// verification happens here. initSdk answers onLoginFailed with a WbFaceError; a started
// verification finishes with a failed WbFaceVerifyResult. Both answer on the main thread.
package com.tencent.cloud.huiyansdkface.facelight.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyLoginListener;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyResultListener;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceError;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult;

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

    public static WbCloudFaceVerifySdk getInstance() {
        return INSTANCE;
    }

    public void initSdk(Context context, Bundle data, WbCloudFaceVerifyLoginListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onLoginFailed(notAvailable()));
    }

    public void startWbFaceVerifySdk(Context context, WbCloudFaceVerifyResultListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onFinish(new WbFaceVerifyResult(notAvailable())));
    }

    public void release() {
    }

    private static WbFaceError notAvailable() {
        return new WbFaceError(DOMAIN_NOT_AVAILABLE, "-1", "刷脸服务不可用",
                "face verification is not available");
    }
}
