/*
 * Holds a full login reply. Below code and msg sits resultData, which carries the IM token and the
 * cxuser object. Inside cxuser are ids, token, phone, several text flags and the nested wuser
 * wallet fields. Every class only stores values through getters and setters; nothing is parsed,
 * converted or checked. A missing key leaves its field null, or 0 for the id.
 */
package com.jalrino.talk.ui.member.bean;

/**
 * Reply of a completed login: the user (cxuser) with its wallet part (wuser), and the IM token
 * the MQTT login uses.
 */
public class LoginRezultBean {
    private String code;
    private String msg;
    /**
     * Null when the reply has no resultData, in which case neither the IM token nor the user can
     * be read.
     */
    private ResultDataBean resultData;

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

    public ResultDataBean getResultData() {
        return resultData;
    }

    public void setResultData(ResultDataBean resultData) {
        this.resultData = resultData;
    }

    /**
     * Holds the two values a completed login needs: the IM token and the user object.
     */
    public static class ResultDataBean {
        /**
         * Kept apart from cxuser.token; the two tokens are separate fields and neither is copied
         * into the other here.
         */
        private String im_token;
        /**
         * Null when the reply leaves out cxuser.
         */
        private CxuserBean cxuser;

        public String getIm_token() {
            return im_token;
        }

        public void setIm_token(String im_token) {
            this.im_token = im_token;
        }

        public CxuserBean getCxuser() {
            return cxuser;
        }

        public void setCxuser(CxuserBean cxuser) {
            this.cxuser = cxuser;
        }
    }

    /**
     * The user record. Most fields are Strings exactly as they arrive. Only id is numeric.
     */
    public static class CxuserBean {
        /**
         * A long, so a missing id reads as 0 rather than null.
         */
        private long id;
        private String accid;
        private String token;
        private String phone;
        /**
         * A second account identifier stored next to accid; nothing here derives one from the
         * other.
         */
        private String encryptAccid;
        /**
         * Held as a String like the other flags that follow, so callers compare text; an absent
         * key stays null, not false.
         */
        private String isSearchFlag;
        /**
         * Sits on the user record, while wuser has its own openid field; the two are not linked
         * here.
         */
        private String wx_openid;
        private String is_auth_user;
        private String is_sxy_user;
        /**
         * Wallet id stored on the user itself; the wallet details are in wuser.
         */
        private String walletid;
        /**
         * Null when the reply has no wuser object, so wallet fields need a check first.
         */
        private WuserBean wuser;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getAccid() {
            return accid;
        }

        public void setAccid(String accid) {
            this.accid = accid;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getEncryptAccid() {
            return encryptAccid;
        }

        public void setEncryptAccid(String encryptAccid) {
            this.encryptAccid = encryptAccid;
        }

        public String getIsSearchFlag() {
            return isSearchFlag;
        }

        public void setIsSearchFlag(String isSearchFlag) {
            this.isSearchFlag = isSearchFlag;
        }

        public String getWx_openid() {
            return wx_openid;
        }

        public void setWx_openid(String wx_openid) {
            this.wx_openid = wx_openid;
        }

        public String getIs_auth_user() {
            return is_auth_user;
        }

        public void setIs_auth_user(String is_auth_user) {
            this.is_auth_user = is_auth_user;
        }

        public String getIs_sxy_user() {
            return is_sxy_user;
        }

        public void setIs_sxy_user(String is_sxy_user) {
            this.is_sxy_user = is_sxy_user;
        }

        public String getWalletid() {
            return walletid;
        }

        public void setWalletid(String walletid) {
            this.walletid = walletid;
        }

        public WuserBean getWuser() {
            return wuser;
        }

        public void setWuser(WuserBean wuser) {
            this.wuser = wuser;
        }
    }

    /**
     * Wallet part of the user. All nine fields are Strings and are stored as they arrive.
     */
    public static class WuserBean {
        private String salt;
        /**
         * The balance is text, not a number, so any arithmetic needs a parse by the caller.
         */
        private String balance;
        private String aliuserid;
        private String openid;
        /**
         * The flags held from here on are Strings, so an absent key reads as null rather than
         * false.
         */
        private String isSetPayPwd;
        private String isBindingWexi;
        private String isBindingAli;
        private String wexinickname;
        private String alinickname;

        public String getSalt() {
            return salt;
        }

        public void setSalt(String salt) {
            this.salt = salt;
        }

        public String getBalance() {
            return balance;
        }

        public void setBalance(String balance) {
            this.balance = balance;
        }

        public String getAliuserid() {
            return aliuserid;
        }

        public void setAliuserid(String aliuserid) {
            this.aliuserid = aliuserid;
        }

        public String getOpenid() {
            return openid;
        }

        public void setOpenid(String openid) {
            this.openid = openid;
        }

        public String getIsSetPayPwd() {
            return isSetPayPwd;
        }

        public void setIsSetPayPwd(String isSetPayPwd) {
            this.isSetPayPwd = isSetPayPwd;
        }

        public String getIsBindingWexi() {
            return isBindingWexi;
        }

        public void setIsBindingWexi(String isBindingWexi) {
            this.isBindingWexi = isBindingWexi;
        }

        public String getIsBindingAli() {
            return isBindingAli;
        }

        public void setIsBindingAli(String isBindingAli) {
            this.isBindingAli = isBindingAli;
        }

        public String getWexinickname() {
            return wexinickname;
        }

        public void setWexinickname(String wexinickname) {
            this.wexinickname = wexinickname;
        }

        public String getAlinickname() {
            return alinickname;
        }

        public void setAlinickname(String alinickname) {
            this.alinickname = alinickname;
        }
    }
}
