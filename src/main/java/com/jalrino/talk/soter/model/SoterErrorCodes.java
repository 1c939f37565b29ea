package com.jalrino.talk.soter.model;

import g.l.b.b.g.d;

/**
 * Codes 31 and 32 extend the inherited set. Keep them distinct from every code in
 * SoterErrorMessages.
 */
public interface SoterErrorCodes extends d {
    /**
     * 获取密钥失败
     */
    int GET_KEY_FAILED = 31;
    /**
     * 密码支付失败
     */
    int PASSWORD_PAY_FAILED = 32;
}
