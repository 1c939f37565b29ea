// Stand-in for FileDownloader's com.liulishuo.filedownloader.FileDownloader (liulishuo
// FileDownloader 1.7.x, R8-shortened to v): b(Context) = setup, m() = getImpl, a(url) = create.
// Tasks made here really download over HTTP on background threads (see a).
package com.liulishuo.filedownloader;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class v {

    private static final v INSTANCE = new v();

    final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "filedownloader");
        thread.setDaemon(true);
        return thread;
    });

    /** url + "\n" + path of every task that is pending or running. */
    private final Set<String> running = new HashSet<>();

    private v() {
    }

    /** setup(Context): keeps the application context. */
    public static void b(Context context) {
        com.liulishuo.filedownloader.m0.d.a(context);
    }

    /** getImpl() */
    public static v m() {
        return INSTANCE;
    }

    /** create(url) */
    public a a(String url) {
        return new a(this, url);
    }

    synchronized boolean markRunning(String key) {
        return running.add(key);
    }

    synchronized void clearRunning(String key) {
        running.remove(key);
    }
}
