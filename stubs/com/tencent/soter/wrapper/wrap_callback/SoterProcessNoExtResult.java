// Stand-in for Tencent SOTER's com.tencent.soter.wrapper.wrap_callback.SoterProcessNoExtResult
// (soter-wrapper): errCode is the error code (0 = OK).
package com.tencent.soter.wrapper.wrap_callback;

public class SoterProcessNoExtResult {
    public int errCode;
    public String errMsg;

    public SoterProcessNoExtResult(int errCode, String errMsg) {
        this.errCode = errCode;
        this.errMsg = errMsg;
    }
}
