package com.jalrino.common.log;

import android.util.Log;

import java.util.Arrays;
import java.util.IllegalFormatException;
import java.util.Locale;

/**
 * Logcat logging under one tag. debug, info and log only write while debug output is on
 * (setDebug, switched on by the application in debug builds); error always writes. A message with
 * arguments is a String.format pattern; without arguments it is written as is, so JSON bodies
 * containing '%' are safe.
 */
public class Logger {

    public static final String TAG = "Talk";

    private static volatile boolean debug = false;

    protected Logger() {
    }

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void log(String message) {
        if (debug) {
            Log.d(TAG, String.valueOf(message));
        }
    }

    public static void debug(String message, Object... args) {
        if (debug) {
            Log.d(TAG, format(message, args));
        }
    }

    public static void info(String message, Object... args) {
        if (debug) {
            Log.i(TAG, format(message, args));
        }
    }

    public static void error(String message, Object... args) {
        Log.e(TAG, format(message, args));
    }

    static String format(String message, Object... args) {
        if (message == null) {
            return "null";
        }
        if (args == null || args.length == 0) {
            return message;
        }
        try {
            return String.format(Locale.US, message, args);
        } catch (IllegalFormatException e) {
            return message + " " + Arrays.toString(args);
        }
    }
}
