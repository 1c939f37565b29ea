// Stand-in for the legacy WeChat SDK's com.tencent.mm.sdk.modelbase.BaseResp (libammsdk): a
// response WeChat returns to the app, with the SDK's error codes.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
        int ERR_UNSUPPORT = -5;
    }

    public int errCode;
    public String errStr;

    public abstract int getType();
}
