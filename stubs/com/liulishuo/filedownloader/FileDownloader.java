// Stand-in for FileDownloader's com.liulishuo.filedownloader.FileDownloader (liulishuo
// FileDownloader 1.7.x). Tasks made here really download over HTTP on background threads (see
// DownloadTask).
package com.liulishuo.filedownloader;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileDownloader {

    private static final FileDownloader INSTANCE = new FileDownloader();

    final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "filedownloader");
        thread.setDaemon(true);
        return thread;
    });

    /** url + "\n" + path of every task that is pending or running. */
    private final Set<String> running = new HashSet<>();

    private FileDownloader() {
    }

    /** Keeps the application context. */
    public static void setup(Context context) {
        com.liulishuo.filedownloader.util.FileDownloadHelper.holdContext(context);
    }

    public static FileDownloader getImpl() {
        return INSTANCE;
    }

    public BaseDownloadTask create(String url) {
        return new DownloadTask(this, url);
    }

    synchronized boolean markRunning(String key) {
        return running.add(key);
    }

    synchronized void clearRunning(String key) {
        running.remove(key);
    }
}
