package com.jalrino.talk.config;

/** Identifiers of outside SDKs. */
public class AppConstants {

    /** App id of the wallet payment SDK (placeholder; payments are not available in this build). */
    public static final String pushAppId = System.getProperty("standin.wallet.appid", "YOUR_WALLET_APP_ID");

    private AppConstants() {
    }
}
