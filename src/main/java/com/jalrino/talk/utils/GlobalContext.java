package com.jalrino.talk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jalrino.common.baseapp.BaseApplication;

/** The application context and posting work to the main thread. */
public class GlobalContext {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private GlobalContext() {
    }

    public static Context getContext() {
        return BaseApplication.getAppContext();
    }

    /** Runs at once when called on the main thread, otherwise posts to it. */
    public static void runOnUiThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            MAIN.post(task);
        }
    }

    public static void runOnMainThread(Runnable task) {
        runOnUiThread(task);
    }
}
