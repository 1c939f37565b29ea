// Stand-in for Tencent Cloud Huiyan face verification's WbFaceVerifyResult (R8-shortened to d.c).
// Plain stand-in: it only ever holds a failure and its error.
package com.tencent.cloud.huiyansdkface.facelight.api.d;

public class c {

    private final boolean success;
    private final b error;

    public c(b error) {
        this.success = false;
        this.error = error;
    }
}
