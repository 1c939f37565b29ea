// Stand-in for Recovery's com.zxy.recovery.core.Recovery (zxy Recovery 1.x crash-recovery
// library). Plain stand-in: it records the settings it is given, and init
// installs no crash handler and never restarts the process or its activities.
package com.zxy.recovery.core;

import android.app.Application;

import com.zxy.recovery.callback.RecoveryCallback;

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
    private RecoveryCallback callback;
    private boolean silent;
    private SilentMode silentMode;
    private Class<?>[] skipActivities;
    private Application application;

    private Recovery() {
    }

    public static Recovery getInstance() {
        return INSTANCE;
    }

    public Recovery debug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public Recovery recoverInBackground(boolean recoverInBackground) {
        this.recoverInBackground = recoverInBackground;
        return this;
    }

    public Recovery recoverStack(boolean recoverStack) {
        this.recoverStack = recoverStack;
        return this;
    }

    public Recovery mainPage(Class<?> mainPage) {
        this.mainPage = mainPage;
        return this;
    }

    public Recovery recoverEnabled(boolean recoverEnabled) {
        this.recoverEnabled = recoverEnabled;
        return this;
    }

    public Recovery callback(RecoveryCallback callback) {
        this.callback = callback;
        return this;
    }

    public Recovery silent(boolean silent, SilentMode mode) {
        this.silent = silent;
        this.silentMode = mode;
        return this;
    }

    public Recovery skip(Class<?>... activities) {
        this.skipActivities = activities;
        return this;
    }

    /** Records the application only. */
    public void init(Application application) {
        // Unlike the Recovery library, whose init installs an uncaught-exception handler that can
        // restart the app or rebuild its activities, this stub installs no handler, so an uncaught
        // exception still goes to whatever handler was set before.
        this.application = application;
    }
}
