/*
 * Mutable holder of vendor credentials read by PushInitializer: the HMS app ID for the token
 * request, the OPPO key and secret for registration, and the Xiaomi ID and key for registerPush.
 * Fields start as null and are not checked here, so callers set the ones their channel needs
 * before calling init.
 */
package com.jalrino.lib_push.model;

public class PushConfig {

    private String hmsAppId;

    private String oppoAppKey;
    private String oppoAppSecret;

    private String xiaomiAppId;
    private String xiaomiAppKey;

    public String getHmsAppId() {
        return hmsAppId;
    }

    public String getOppoAppKey() {
        return oppoAppKey;
    }

    public String getOppoAppSecret() {
        return oppoAppSecret;
    }

    public String getXiaomiAppId() {
        return xiaomiAppId;
    }

    public String getXiaomiAppKey() {
        return xiaomiAppKey;
    }

    public void setHmsAppId(String hmsAppId) {
        this.hmsAppId = hmsAppId;
    }

    public void setOppoAppKey(String oppoAppKey) {
        this.oppoAppKey = oppoAppKey;
    }

    public void setOppoAppSecret(String oppoAppSecret) {
        this.oppoAppSecret = oppoAppSecret;
    }

    public void setXiaomiAppId(String xiaomiAppId) {
        this.xiaomiAppId = xiaomiAppId;
    }

    public void setXiaomiAppKey(String xiaomiAppKey) {
        this.xiaomiAppKey = xiaomiAppKey;
    }
}
