/*
 * Queues an APK download through the system DownloadManager and sends the result back to the
 * caller's callback. startDownload does its work on a new thread. It skips a URL that is already
 * running, enqueues a request and stores the callback under the returned download id. It then adds
 * the id to DownloadManagerReceiver.downloadIds and registers one shared receiver for
 * download-complete broadcasts. That receiver is given the handler. The handler reads the id and
 * file name from each message, looks up the callback by id and calls onSuccess or onFailure.
 */
package com.jalrino.talk.ui.personal.managers;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.LongSparseArray;

import com.jalrino.common.util.ToastUtils;
import com.jalrino.talk.ui.personal.receiver.DownloadManagerReceiver;

import java.io.File;

public class ApkDownloadManager {

    /**
     * Created lazily by getInstance, so only the context passed on the first call is used;
     * contexts passed later are ignored.
     */
    private static ApkDownloadManager instance;
    private Context context;
    private DownloadManager downloadManager;
    /**
     * Static, so a single receiver serves every download; it is created and registered on the
     * first successful enqueue and reused after that.
     */
    private static DownloadManagerReceiver sharedReceiver;
    /**
     * Callbacks keyed by download id; created on first registration and read and written only
     * while holding this instance's lock.
     */
    private LongSparseArray<Callback2> callbacks;

    public static ApkDownloadManager getInstance(Context c) {
        if (instance == null) {
            synchronized (ApkDownloadManager.class) {
                if (instance == null) {
                    instance = new ApkDownloadManager(c);
                }
            }
        }
        return instance;
    }

    public ApkDownloadManager(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context must not null!");
        }
        // Keeps the application context rather than the caller's, so the long-lived singleton does
        // not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    private void showMessage(final String message) {
        if (context != null) {
            // 在主线程显示提示
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(message);
                }
            });
        }
    }


    private void showErrorMessage(final String message) {
        if (context != null) {
            // 在主线程显示提示
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(message);
                }
            });
        }
    }

    @SuppressLint("Range")
    private boolean isDownloading(String downloadUrl) {
        boolean isDownloading = false;
        try {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterByStatus(DownloadManager.STATUS_RUNNING);

            if (downloadManager == null) {
                downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            }
            Cursor cursor = downloadManager.query(query);
            while (cursor.moveToNext()) {
                String url = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));
                boolean downloading = url.equalsIgnoreCase(downloadUrl);
                if (downloading) {
                    isDownloading = true;
                    break;
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isDownloading;
    }

    /**
     * Built without an explicit looper, so it runs on the looper of the thread that constructed
     * this manager. The downId long is turned into a string and parsed back with its value
     * unchanged.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            String fileName = bundle.getString("fileName");
            long mDownId = Long.parseLong(bundle.getLong("downId") + "");
            Callback2 callback2 = null;

            synchronized (ApkDownloadManager.this) {
                // Looks up the callback under the same lock that registerCallback uses; if the id
                // is unknown, callback2 stays null and the message produces no callback.
                if (callbacks != null && callbacks.size() > 0) {
                    callback2 = callbacks.get(mDownId);
                }
            }
            switch (msg.what) {
                // Code 4097 calls onSuccess and 4098 calls onFailure, both with the file name; any
                // other code reaches no callback.
                case 4097:
                    if (callback2 != null)
                        callback2.onSuccess(fileName);
                    break;
                case 4098:
                    if (callback2 != null)
                        callback2.onFailure(fileName);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public interface Callback2 {
        void onSuccess(Object object);

        void onFailure(Object object);
    }

    /**
     * Returns the static instance at once, before the background thread has run; the outcome is
     * reported only through the callback and toasts.
     */
    public synchronized ApkDownloadManager startDownload(final String url, final Callback2 callback) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                // For a URL that is already running, only a "downloading" toast is shown; the
                // callback is never registered, so it gets no result.
                if (isDownloading(url)) {
                    showMessage("下载中...");
                    return;
                }

                try {
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                    request.setShowRunningNotification(true);
                    request.setVisibleInDownloadsUi(true);
                    // Uses a fixed file name first. If a file with that name exists and cannot be
                    // deleted, the current time in milliseconds is added to the name so the new
                    // download does not collide with it.
                    String fileName = "Mina.apk";
                    File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
                    if (file.exists()) {
                        if (!file.delete()) {
                            fileName = "Mina-" + System.currentTimeMillis() + ".apk";
                        }
                    }
                    request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName);
                    request.setTitle(fileName);
                    request.setDescription("下载中...");
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    request.setMimeType("application/vnd.android.package-archive");
                    // An id of 0 skips the start toast, but the id and callback are still
                    // registered below.
                    long id = downloadManager.enqueue(request);
                    if (0 != id) {
                        showErrorMessage("开始下载...");
                    }
                    registerCallback(id, callback);
                    // Adds the id to the static set shared with DownloadManagerReceiver.
                    DownloadManagerReceiver.downloadIds.add(new Long(id));

                    if (context == null) return;

                    // 广播接收器只创建一次，靠下载 ID 集合区分各次下载
                    if (sharedReceiver == null) {
                        sharedReceiver = new DownloadManagerReceiver(handler);

                        //Adding actions to IntentFilter and registering the broadcast receiver
                        IntentFilter filter = new IntentFilter();
                        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
                        context.getApplicationContext().registerReceiver(sharedReceiver, filter);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showMessage("下载地址错误...");
                }
            }
        });
        thread.start();
        return instance;
    }


    /**
     * 把回调保存在 LongSparseArray 中，因为可能不止一个下载，所以要区分开调用（key是下载ID）
     */
    private synchronized void registerCallback(long downId, Callback2 callback2) {
        // The map is created on first use, so it stays null until the first download is enqueued.
        if (callbacks == null) {
            callbacks = new LongSparseArray<>();
        }
        callbacks.put(downId, callback2);
    }
}
