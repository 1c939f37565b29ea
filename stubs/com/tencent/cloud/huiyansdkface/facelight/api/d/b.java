// Stand-in for Tencent Cloud Huiyan face verification's WbFaceError (R8-shortened to d.b):
// c() = getDomain, b() = getDesc.
package com.tencent.cloud.huiyansdkface.facelight.api.d;

public class b {

    private final String domain;
    private final String code;
    private final String desc;
    private final String reason;

    public b(String domain, String code, String desc, String reason) {
        this.domain = domain;
        this.code = code;
        this.desc = desc;
        this.reason = reason;
    }

    public String c() {
        return domain;
    }

    public String b() {
        return desc;
    }
}
