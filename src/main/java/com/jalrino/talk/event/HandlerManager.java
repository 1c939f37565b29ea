/*
 * Hands out Handlers bound to named background HandlerThreads and to the main looper. getHandler
 * creates a new Handler on each call. The thread for a tag, however, is started once and reused
 * from handlerThreads, so handlers for the same tag share one thread's queue.
 */
package com.jalrino.talk.event;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import java.util.HashMap;

public final class HandlerManager {

    public static final String DEFAULT_THREAD_NAME = "Default";
    private static HandlerManager instance;
    private static Handler mainHandler;
    private final HashMap<String, HandlerThread> handlerThreads =
            new HashMap();

    private HandlerManager() {
    }

    public static final Handler createMainHandler(Context context) {
        return new Handler(context.getMainLooper());
    }

    public static synchronized HandlerManager getInstance() {
        if (instance == null) {
            instance = new HandlerManager();
        }

        return instance;
    }

    /**
     * Null or empty names become "HT-Default", and a name such as "io" becomes "HT-io".
     */
    private static final String buildThreadName(String name) {
        name = TextUtils.isEmpty(name) ? "Default" : name;
        return "HT-" + name;
    }

    public final Handler getDefaultHandler() {
        return this.getHandler(DEFAULT_THREAD_NAME);
    }

    public final Handler getHandler(String tag) {
        return new Handler(this.getHandlerThread(tag).getLooper());
    }

    /**
     * Caches the first Handler without locking, unlike createMainHandler, which builds a new one
     * on each call.
     */
    public static final Handler getMainHandler(Context context) {
        if (mainHandler == null) {
            mainHandler = new Handler(context.getMainLooper());
        }

        return mainHandler;
    }

    /**
     * The map key is the raw tag, so getHandler(null) and getHandler("Default") start two
     * different threads, both named HT-Default.
     */
    private final HandlerThread getHandlerThread(String tag) {
        synchronized (handlerThreads) {
            HandlerThread ht = handlerThreads.get(tag);
            if (ht == null) {
                ht = new HandlerThread(buildThreadName(tag));
                ht.start();
                handlerThreads.put(tag, ht);
            }
            return ht;
        }
    }
}
