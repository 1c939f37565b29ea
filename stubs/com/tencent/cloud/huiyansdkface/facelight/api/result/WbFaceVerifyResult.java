// Stand-in for Tencent Cloud Huiyan face verification's WbFaceVerifyResult.
// Plain stand-in: it only ever holds a failure and its error.
package com.tencent.cloud.huiyansdkface.facelight.api.result;

public class WbFaceVerifyResult {

    private final boolean success;
    private final WbFaceError error;

    public WbFaceVerifyResult(WbFaceError error) {
        this.success = false;
        this.error = error;
    }
}
