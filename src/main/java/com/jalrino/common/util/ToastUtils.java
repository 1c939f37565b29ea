/*
 * Every show method ends in makeToast, which drops empty text and then shows the toast at once on
 * the main thread or posts it to a lazily created main-looper Handler. showNow takes the
 * application context from BaseApplication and cancels the previous toast before showing the new
 * one.
 */
package com.jalrino.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.jalrino.common.baseapp.BaseApplication;

/**
 * Toasts on the application context. Callable from any thread: the toast is shown on the main
 * thread. One Toast is reused, so a new message replaces the one still on screen. Empty messages
 * show nothing.
 */
public class ToastUtils {

    private static Handler mainHandler;
    /**
     * Only read and written in showNow, which always runs on the main thread.
     */
    private static Toast toast;

    protected ToastUtils() {
    }

    public static void show(CharSequence message) {
        showShort(message);
    }

    public static void showShort(CharSequence message) {
        makeToast(message, Toast.LENGTH_SHORT);
    }

    public static void showLong(CharSequence message) {
        makeToast(message, Toast.LENGTH_LONG);
    }

    public static void showToast(CharSequence message) {
        showShort(message);
    }

    public static void showMessage(CharSequence message) {
        showShort(message);
    }

    public static void showSuccessToast(CharSequence message) {
        showShort(message);
    }

    protected static void makeToast(final CharSequence message, final int duration) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showNow(message, duration);
        } else {
            mainHandler().post(new Runnable() {
                @Override
                public void run() {
                    showNow(message, duration);
                }
            });
        }
    }

    /**
     * Synchronized so background threads racing on their first toast create a single Handler.
     */
    private static synchronized Handler mainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    private static void showNow(CharSequence message, int duration) {
        Context context = BaseApplication.getAppContext();
        // Null before a BaseApplication has attached; the toast is then dropped silently.
        if (context == null) {
            return;
        }
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context, message, duration);
        toast.show();
    }
}
