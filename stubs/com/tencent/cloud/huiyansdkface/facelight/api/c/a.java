// Stand-in for Tencent Cloud Huiyan face verification's WbCloudFaceVerifyLoginListener
// (R8-shortened to c.a): a() = onLoginSuccess, a(d.b) = onLoginFailed.
package com.tencent.cloud.huiyansdkface.facelight.api.c;

import com.tencent.cloud.huiyansdkface.facelight.api.d.b;

public interface a {
    void a();

    void a(b error);
}
