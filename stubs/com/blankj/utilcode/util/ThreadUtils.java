// Stand-in for AndroidUtilCode's com.blankj.utilcode.util.ThreadUtils (com.blankj:utilcodex), with
// the R8-shortened names the app calls: d(task) = executeByIo, b(task) = executeByCached; task
// class d = Task and f = SimpleTask, whose b() = doInBackground (on a worker thread), a(result) =
// onSuccess, a(Throwable) = onFail and e() = onCancel (these three on the main thread).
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

    public static <T> void d(d<T> task) {
        io().execute(task);
    }

    public static <T> void b(d<T> task) {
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
    public abstract static class d<T> implements Runnable {
        private volatile boolean cancelled;

        /** doInBackground */
        public abstract T b() throws Throwable;

        /** onSuccess */
        public abstract void a(T result);

        /** onCancel */
        public abstract void e();

        /** onFail */
        public abstract void a(Throwable t);

        @Override
        public final void run() {
            if (cancelled) return;
            try {
                final T result = b();
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (cancelled) e();
                        else a(result);
                    }
                });
            } catch (final Throwable t) {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (cancelled) e();
                        else a(t);
                    }
                });
            }
        }
    }

    /** SimpleTask: a Task whose onCancel and onFail only log. */
    public abstract static class f<T> extends d<T> {
        @Override
        public void e() {
            android.util.Log.e("ThreadUtils", "onCancel: " + Thread.currentThread());
        }

        @Override
        public void a(Throwable t) {
            android.util.Log.e("ThreadUtils", "onFail: ", t);
        }
    }
}
