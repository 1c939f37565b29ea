package com.jalrino.talk.cxsdk.constants;

import android.os.Environment;

/**
 * SDK使用的配置
 */
public class SdkConfig {

    /**
     * SDK在logcat中的日志前缀
     */
    public static final String LOG_PREFIX = "CXTALK.SDK.";

    /**
     * SDK 外部展示钱包的地址
     */
    public static final String WALLET_URL = "http://testwallet.example:8082/mina";

    /**
     * SDK获取外部存储的路径
     */
    public static final String STORAGE_PATH = Environment.getExternalStorageDirectory().getPath() + "/" + "com.jalrino.talk";

    /**
     * MinaAPP的package name
     */
    public static final String PACKAGE_NAME = "com.jalrino.talk";

    /**
     * SDK授权回调地址
     */
    public static final String REDIRECT_URL = "http://www.sdkhost.example/redirect.html";
    /**
     * SDK分享uri
     */
    public static final String SHARE_URI="minaapp://" + PACKAGE_NAME + "/share";

    /**
     * SDK授权uri
     */
    public static final String AUTH_URI="minaapp://" + PACKAGE_NAME + "/auth";

}
