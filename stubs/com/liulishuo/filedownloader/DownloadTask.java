// Stand-in for FileDownloader's download task (liulishuo FileDownloader 1.7.x, the
// BaseDownloadTask made by FileDownloader.create). It really downloads: start()
// fetches the URL with HttpURLConnection on a background thread into <path>.temp, renames it to the
// path, and reports pending/progress/completed/paused/error/warn to the listener on the main
// thread (blockComplete on the download thread), as the real library does.
package com.liulishuo.filedownloader;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

class DownloadTask implements BaseDownloadTask {

    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final Handler main = new Handler(Looper.getMainLooper());
    private final FileDownloader downloader;
    private final String url;
    /**
     * Ids come from a counter, so two tasks for the same URL and path get different ids, unlike
     * FileDownloader, which derives the id from the URL and path.
     */
    private final int id = NEXT_ID.getAndIncrement();
    private String path;
    private int callbackProgressTimes = 100;
    private int callbackProgressMinInterval = 10;
    private FileDownloadListener listener;
    private volatile boolean paused;
    private volatile boolean started;

    DownloadTask(FileDownloader downloader, String url) {
        this.downloader = downloader;
        this.url = url;
    }

    @Override
    public BaseDownloadTask setPath(String path) {
        this.path = path;
        return this;
    }

    @Override
    public BaseDownloadTask setCallbackProgressTimes(int times) {
        this.callbackProgressTimes = times;
        return this;
    }

    @Override
    public BaseDownloadTask setCallbackProgressMinInterval(int minIntervalMillis) {
        this.callbackProgressMinInterval = minIntervalMillis;
        return this;
    }

    @Override
    public BaseDownloadTask setListener(FileDownloadListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public int start() {
        if (started) {
            throw new IllegalStateException("This task is already started");
        }
        started = true;
        final String key = url + "\n" + path;
        if (!downloader.markRunning(key)) {
            post(() -> listener.warn(this));
            return id;
        }
        post(() -> listener.pending(this, 0, 0));
        downloader.executor.execute(() -> {
            try {
                run();
            } finally {
                downloader.clearRunning(key);
            }
        });
        return id;
    }

    /** Stops a running download; the listener then gets paused. */
    @Override
    public boolean pause() {
        if (!started || paused) {
            return false;
        }
        paused = true;
        return true;
    }

    private void run() {
        long soFar = 0;
        long total = -1;
        HttpURLConnection connection = null;
        try {
            if (path == null) {
                throw new IOException("No target path set");
            }
            File target = new File(path);
            File temp = new File(path + ".temp");
            File parent = target.getParentFile();
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                throw new IOException("Cannot create " + parent);
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setInstanceFollowRedirects(true);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // No connected or started callback is sent before progress, unlike FileDownloader,
            // whose listener also gets both of these after pending.
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            total = connection.getContentLengthLong();
            long step = total > 0 && callbackProgressTimes > 0 ? total / callbackProgressTimes : 0;
            long lastReportedBytes = 0;
            long lastReportedAt = 0;
            // The temp file is always written from byte zero with no Range request, so a later
            // task for the same URL and path starts over, unlike FileDownloader, which resumes
            // from a kept temp file when the server allows it.
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (paused) {
                        break;
                    }
                    out.write(buffer, 0, read);
                    soFar += read;
                    long now = SystemClock.uptimeMillis();
                    if (callbackProgressTimes > 0 && soFar - lastReportedBytes >= step
                            && now - lastReportedAt >= callbackProgressMinInterval) {
                        lastReportedBytes = soFar;
                        lastReportedAt = now;
                        final int s = small(soFar);
                        final int t = small(total);
                        post(() -> {
                            if (!paused) listener.progress(this, s, t);
                        });
                    }
                }
            }
            if (paused) {
                final int s = small(soFar);
                final int t = small(total);
                post(() -> listener.paused(this, s, t));
                return;
            }
            if (target.exists() && !target.delete()) {
                throw new IOException("Cannot replace " + target);
            }
            if (!temp.renameTo(target)) {
                throw new IOException("Cannot rename " + temp + " to " + target);
            }
            if (listener != null) {
                listener.blockComplete(this);
            }
            post(() -> listener.completed(this));
        } catch (Throwable e) {
            if (paused) {
                final int s = small(soFar);
                final int t = small(total);
                post(() -> listener.paused(this, s, t));
            } else {
                post(() -> listener.error(this, e));
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Byte counts as the int callbacks carry them: -1 when unknown or above Integer.MAX_VALUE. */
    private static int small(long bytes) {
        return bytes < 0 || bytes > Integer.MAX_VALUE ? -1 : (int) bytes;
    }

    /** Runs a listener call on the main thread; a task without a listener reports nothing. */
    private void post(Runnable call) {
        main.post(() -> {
            if (listener != null) call.run();
        });
    }
}
