package com.jalrino.common.baseapp;

import android.app.Application;
import android.content.Context;

/**
 * Base Application: keeps the running instance so code without a Context of its own can reach
 * the application context through {@link #getAppContext()}.
 */
public class BaseApplication extends Application {

    private static BaseApplication baseApplication;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Set as early as possible; content providers and attachBaseContext code of subclasses
        // may already ask for the context before onCreate.
        baseApplication = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        baseApplication = this;
    }

    public static Context getAppContext() {
        return baseApplication;
    }
}
