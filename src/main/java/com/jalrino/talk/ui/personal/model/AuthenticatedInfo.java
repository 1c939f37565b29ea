/*
 * Plain holder for the server's real-name reply, read and written only through getters and
 * setters: the code and msg fields sit beside a nested IdentityBean that carries the name and the
 * ID card number.
 */
package com.jalrino.talk.ui.personal.model;

/**
 * Reply of the real-name info request: code, msg and the stored identity of the current user.
 */
public class AuthenticatedInfo {
    private String code;
    private String msg;
    /**
     * Stays null until setIdentity is called, so a caller must check getIdentity() before reading
     * realName or idCard.
     */
    private IdentityBean identity;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public IdentityBean getIdentity() {
        return identity;
    }

    public void setIdentity(IdentityBean identity) {
        this.identity = identity;
    }

    public static class IdentityBean {
        private String realName;
        private String idCard;

        public String getRealName() {
            return realName;
        }

        public void setRealName(String realName) {
            this.realName = realName;
        }

        public String getIdCard() {
            return idCard;
        }

        public void setIdCard(String idCard) {
            this.idCard = idCard;
        }
    }
}
