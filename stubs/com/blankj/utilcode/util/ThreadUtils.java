// Stand-in for AndroidUtilCode's com.blankj.utilcode.util.ThreadUtils (com.blankj:utilcodex):
// executeByIo and executeByCached run a Task, whose doInBackground runs on a worker thread and
// onSuccess, onFail and onCancel on the main thread.
package com.blankj.utilcode.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class ThreadUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static ExecutorService ioPool;
    private static ExecutorService cachedPool;

    private ThreadUtils() {
    }

    public static <T> void executeByIo(Task<T> task) {
        io().execute(task);
    }

    public static <T> void executeByCached(Task<T> task) {
        cached().execute(task);
    }

    private static synchronized ExecutorService io() {
        if (ioPool == null) {
            ioPool = Executors.newFixedThreadPool(2 * Runtime.getRuntime().availableProcessors() + 1,
                    factory("io"));
        }
        return ioPool;
    }

    private static synchronized ExecutorService cached() {
        if (cachedPool == null) cachedPool = Executors.newCachedThreadPool(factory("cached"));
        return cachedPool;
    }

    private static ThreadFactory factory(final String name) {
        final AtomicInteger count = new AtomicInteger();
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "util-" + name + "-" + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        };
    }

    /** Task: work in the background, result on the main thread. */
    public abstract static class Task<T> implements Runnable {
        private volatile boolean cancelled;

        public abstract T doInBackground() throws Throwable;

        public abstract void onSuccess(T result);

        public abstract void onCancel();

        public abstract void onFail(Throwable t);

        @Override
        public final void run() {
            if (cancelled) return;
            try {
                final T result = doInBackground();
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (cancelled) onCancel();
                        else onSuccess(result);
                    }
                });
            } catch (final Throwable t) {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (cancelled) onCancel();
                        else onFail(t);
                    }
                });
            }
        }
    }

    /** SimpleTask: a Task whose onCancel and onFail only log. */
    public abstract static class SimpleTask<T> extends Task<T> {
        @Override
        public void onCancel() {
            android.util.Log.e("ThreadUtils", "onCancel: " + Thread.currentThread());
        }

        @Override
        public void onFail(Throwable t) {
            android.util.Log.e("ThreadUtils", "onFail: ", t);
        }
    }
}
