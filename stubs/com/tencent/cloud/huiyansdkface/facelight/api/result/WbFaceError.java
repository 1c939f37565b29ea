// Stand-in for Tencent Cloud Huiyan face verification's WbFaceError.
package com.tencent.cloud.huiyansdkface.facelight.api.result;

public class WbFaceError {

    private final String domain;
    /**
     * Code and reason have no getters here, unlike the SDK's class.
     */
    private final String code;
    private final String desc;
    private final String reason;

    public WbFaceError(String domain, String code, String desc, String reason) {
        this.domain = domain;
        this.code = code;
        this.desc = desc;
        this.reason = reason;
    }

    public String getDomain() {
        return domain;
    }

    public String getDesc() {
        return desc;
    }
}
