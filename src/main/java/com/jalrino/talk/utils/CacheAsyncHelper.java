package com.jalrino.talk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.jalrino.common.baseapp.BaseApplication;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Small string values kept in named preference files (one file per cache name), with a read
 * that runs off the main thread and answers on it.
 */
public final class CacheAsyncHelper {

    public interface ResultCallback<T> {
        void onCall(T value);
    }

    private static final ExecutorService IO = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private CacheAsyncHelper() {
    }

    private static SharedPreferences prefs(String cacheName) {
        return BaseApplication.getAppContext().getSharedPreferences(cacheName, Context.MODE_PRIVATE);
    }

    public static void putString(String cacheName, String key, String value) {
        prefs(cacheName).edit().putString(key, value).apply();
    }

    /** The stored text, or "" when there is none. */
    public static String getString(String cacheName, String key) {
        return prefs(cacheName).getString(key, "");
    }

    /** Reads in the background; the callback runs on the main thread, and only when a value is stored. */
    public static void getStringAsync(String cacheName, String key, ResultCallback<String> callback) {
        IO.execute(() -> {
            String value = getString(cacheName, key);
            if (callback != null && !value.isEmpty()) {
                MAIN.post(() -> callback.onCall(value));
            }
        });
    }
}
