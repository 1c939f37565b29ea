/*
 * Carries the WeChat OAuth access token reply as plain fields. The snake_case names match the keys
 * of WeChat's JSON reply.
 */
package com.jalrino.talk.ui.wallet.bean;

import java.io.Serializable;

/** WeChat OAuth access token reply. */
public class WxTokenBean implements Serializable {
    private String access_token;
    /**
     * Lifetime of access_token in seconds, as WeChat reports it. It is an int, so a missing value
     * reads as 0.
     */
    private int expires_in;
    private String refresh_token;
    /**
     * Identifies the user to this app only. unionid, when present, stays the same across the apps
     * of one WeChat open platform account.
     */
    private String openid;
    private String scope;
    private String unionid;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public int getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(int expires_in) {
        this.expires_in = expires_in;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }
}
