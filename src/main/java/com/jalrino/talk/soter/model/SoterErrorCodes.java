/*
 * Adds two app-level error codes, 31 and 32, to the codes inherited from SoterProcessErrCode.
 */
package com.jalrino.talk.soter.model;

import com.tencent.soter.wrapper.wrap_core.SoterProcessErrCode;

public interface SoterErrorCodes extends SoterProcessErrCode {
    /**
     * 获取密钥失败
     */
    int GET_KEY_FAILED = 31;
    /**
     * 密码支付失败
     */
    int PASSWORD_PAY_FAILED = 32;
}
