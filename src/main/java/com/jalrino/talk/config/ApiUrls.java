package com.jalrino.talk.config;

/** Identifiers of outside services the app registers with. */
public class ApiUrls {

    /** WeChat open-platform app id (placeholder; WeChat sign-in is not available in this build). */
    public static final String wxAppId = System.getProperty("standin.wx.appid", "YOUR_WX_APP_ID");

    private ApiUrls() {
    }
}
