// Stand-in for Recovery's com.zxy.recovery.core.Recovery (zxy Recovery 1.x crash-recovery
// library; members R8-shortened). Plain stand-in: it records the settings it is given, and init
// installs no crash handler and never restarts the process or its activities.
package com.zxy.recovery.core;

import android.app.Application;

public class Recovery {

    public enum SilentMode {
        RESTART,
        RECOVER_ACTIVITY_STACK,
        RECOVER_TOP_ACTIVITY,
        RESTART_AND_CLEAR
    }

    private static final Recovery INSTANCE = new Recovery();

    private boolean debug;
    private boolean recoverInBackground;
    private boolean recoverStack;
    private Class<?> mainPage;
    private boolean recoverEnabled;
    private com.zxy.recovery.b.b callback;
    private boolean silent;
    private SilentMode silentMode;
    private Class<?>[] skipActivities;
    private Application application;

    private Recovery() {
    }

    /** getInstance() */
    public static Recovery j() {
        return INSTANCE;
    }

    /** debug(boolean) */
    public Recovery a(boolean debug) {
        this.debug = debug;
        return this;
    }

    /** recoverInBackground(boolean) */
    public Recovery c(boolean recoverInBackground) {
        this.recoverInBackground = recoverInBackground;
        return this;
    }

    /** recoverStack(boolean) */
    public Recovery d(boolean recoverStack) {
        this.recoverStack = recoverStack;
        return this;
    }

    /** mainPage(Class) */
    public Recovery a(Class<?> mainPage) {
        this.mainPage = mainPage;
        return this;
    }

    /** recoverEnabled(boolean) */
    public Recovery b(boolean recoverEnabled) {
        this.recoverEnabled = recoverEnabled;
        return this;
    }

    /** callback(RecoveryCallback) */
    public Recovery a(com.zxy.recovery.b.b callback) {
        this.callback = callback;
        return this;
    }

    /** silent(boolean, SilentMode) */
    public Recovery a(boolean silent, SilentMode mode) {
        this.silent = silent;
        this.silentMode = mode;
        return this;
    }

    /** skip(Class...) */
    public Recovery a(Class<?>... activities) {
        this.skipActivities = activities;
        return this;
    }

    /** init(Application): records the application only. */
    public void a(Application application) {
        this.application = application;
    }
}
