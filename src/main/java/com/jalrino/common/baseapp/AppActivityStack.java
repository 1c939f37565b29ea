package com.jalrino.common.baseapp;

import android.app.Activity;
import android.content.Context;

/**
 * The activity stack under the names some screens use; it is the same stack that
 * {@link AppManager} keeps, so both see the activities BaseActivity registers.
 */
public class AppActivityStack {

    private static final AppActivityStack instance = new AppActivityStack();

    private AppActivityStack() {
    }

    public static AppActivityStack getInstance() {
        return instance;
    }

    private AppManager manager() {
        return AppManager.getAppManager();
    }

    public Activity currentActivity() {
        return manager().currentActivity();
    }

    public Activity getTopActivity() {
        return manager().currentActivity();
    }

    public void finishActivity(Class<?> cls) {
        manager().finishActivity(cls);
    }

    public void finishAllActivity() {
        manager().finishAllActivity();
    }

    public boolean containsActivity(Class<?> cls) {
        return manager().isActivityExist(cls);
    }

    public void returnToActivity(Class<?> cls) {
        manager().returnToActivity(cls);
    }

    public void appExit(Context context, boolean isBackground) {
        manager().exitApp(context, isBackground);
    }
}
