package com.netease.nim.uikit.common.util.log;

import android.util.Log;

/** Debug logging of the UI kit through android.util.Log. */
public class LogUtil {

    private static final String TAG = "NimUIKit";

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /** Formats msg with args (String.format) when args are given. */
    public static void debug(String msg, Object... args) {
        String text = msg;
        if (msg != null && args != null && args.length > 0) {
            try {
                text = String.format(msg, args);
            } catch (RuntimeException ignored) {
                text = msg;
            }
        }
        Log.d(TAG, String.valueOf(text));
    }
}
