// Stand-in for Tencent Cloud Huiyan face verification's WbCloudFaceVerifyResultListener
// (R8-shortened to c.b): a(d.c) = onFinish.
package com.tencent.cloud.huiyansdkface.facelight.api.c;

import com.tencent.cloud.huiyansdkface.facelight.api.d.c;

public interface b {
    void a(c result);
}
