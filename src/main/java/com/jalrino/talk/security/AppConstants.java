package com.jalrino.talk.security;

/** WeChat open-platform credentials (placeholders; WeChat sign-in is not available in this build). */
public class AppConstants {

    public static final String WX_APP_ID = com.jalrino.talk.config.ApiUrls.wxAppId;
    public static final String WX_APP_SECRET = System.getProperty("standin.wx.secret", "YOUR_WX_APP_SECRET");

    private AppConstants() {
    }
}
