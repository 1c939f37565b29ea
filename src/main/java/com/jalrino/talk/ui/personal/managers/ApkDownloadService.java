/*
 * Runs an APK update download as a foreground service and mirrors its progress into a notification
 * and into the shared ApkDownloadState. Callers use start, which launches the service with the URL
 * extra. onStartCommand moves to the foreground first. It then gives ApkDownloader a callback and
 * a SharedPreferences store that keeps an ETag and a size for each URL. Progress updates are
 * throttled. Completion posts a tap-to-install notification, errors post a failure notice, and
 * both end the service.
 */
package com.jalrino.talk.ui.personal.managers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.jalrino.talk.R;
import com.jalrino.talk.ui.personal.activity.ApkInstallActivity;
import com.jalrino.talk.utils.ApkDownloader;

import java.io.File;

public class ApkDownloadService extends Service {

    /**
     * Intent extra key written by start and read by onStartCommand.
     */
    public static final String URL_EXTRA = "url";
    private static final String CHANNEL_ID = "app_update";
    /**
     * The same id is used for the foreground notification and every later notify, so each new
     * notification replaces the previous one.
     */
    private static final int NOTIFICATION_ID = 27137;

    /**
     * Time in milliseconds of the last progress update that was passed on, used to throttle
     * onProgress.
     */
    private long lastProgressTime = 0;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The channel must exist before a notification is built on O and later. startForeground
        // runs before any early return, because start launches the service with
        // startForegroundService.
        createNotificationChannel();
        Notification initial = buildProgressNotification(0, 0, "开始下载", false);
        startForeground(NOTIFICATION_ID, initial);

        final String url = intent != null ? intent.getStringExtra(URL_EXTRA) : null;
        // A null intent or a missing URL stops the service at once.
        if (url == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // If ApkDownloader already has a download running, this start attaches no new callback and
        // starts nothing further.
        if (ApkDownloader.getInstance().isDownloading()) {
            return START_NOT_STICKY;
        }
        // The record store is set before download so cached ETag and size lookups are available to
        // ApkDownloader.
        ApkDownloader.getInstance().setRecordStore(createEtagStore());
        File outputDir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // Resets the shared state to RUNNING with zero counts, so listeners see the new download
        // before its first progress report.
        ApkDownloadState.getInstance().updateState(
                ApkDownloadState.Status.RUNNING, 0, 0, null, null);

        ApkDownloader.getInstance().download(
                outputDir,
                url,
                new ApkDownloader.DownloadCallback() {
                    @Override
                    public void onProgress(long downloadedBytes, long totalBytes) {
                        long now = System.currentTimeMillis();
                        // An update passes only when more than 300 ms have gone by since the last
                        // one, or when the download is complete, so the final full-size update is
                        // never dropped. For example, 5 MB of 10 MB arriving 200 ms after the last
                        // update is skipped, while the same update at 350 ms is passed on.
                        boolean complete = totalBytes > 0 && downloadedBytes >= totalBytes;
                        if (complete || now - lastProgressTime > 300) {
                            lastProgressTime = now;
                            ApkDownloadState.getInstance().updateState(
                                    ApkDownloadState.Status.RUNNING,
                                    downloadedBytes,
                                    totalBytes,
                                    null,
                                    null
                            );
                            // The multiply is done in long before the divide to avoid int
                            // overflow: 5,242,880 × 100 / 10,485,760 gives 50. A total of 0 or
                            // less gives 0%. A max of 100 keeps the bar determinate.
                            int progress = totalBytes > 0
                                    ? (int) (downloadedBytes * 100L / totalBytes)
                                    : 0;
                            showNotification(buildProgressNotification(
                                    100,
                                    progress,
                                    "下载中 " + progress + "%",
                                    false
                            ));
                        }
                    }

                    @Override
                    public void onComplete(File file) {
                        // Completion is stored as 1 of 1, so a listener that computes
                        // downloaded/total reads a full bar whatever the real byte counts were.
                        ApkDownloadState.getInstance().updateState(
                                ApkDownloadState.Status.COMPLETE,
                                1,
                                1,
                                file.getAbsolutePath(),
                                null
                        );
                        showNotification(buildCompleteNotification(file.getAbsolutePath()));
                        // Passing false detaches the service from the foreground but leaves the
                        // tap-to-install notification, posted just above under the same id, on
                        // screen.
                        stopForeground(false);
                        stopSelf();
                    }

                    @Override
                    public void onError(String message) {
                        ApkDownloadState.getInstance().updateState(
                                ApkDownloadState.Status.ERROR,
                                0,
                                0,
                                null,
                                message
                        );
                        // Passing true removes the ongoing progress notification first; the error
                        // notice is then posted under the same id as a new, dismissable
                        // notification.
                        stopForeground(true);
                        showNotification(buildErrorNotification());
                        stopSelf();
                    }
                }
        );
        return START_NOT_STICKY;
    }

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, ApkDownloadService.class).putExtra(URL_EXTRA, url);
        // startForegroundService requires the service to call startForeground soon after it
        // starts, which onStartCommand does first.
        ContextCompat.startForegroundService(context, intent);
    }

    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = getSystemService(NotificationManager.class);
            if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(
                        CHANNEL_ID,
                        "应用更新",
                        NotificationManager.IMPORTANCE_LOW
                ));
            }
        }
    }

    /**
     * A max of 0 makes the progress bar indeterminate. When finished is false the notification is
     * ongoing, so the user cannot swipe it away.
     */
    private Notification buildProgressNotification(int max, int progress, String text, boolean finished) {
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("Mina 更新")
                .setContentText(text)
                .setOngoing(!finished)
                .setProgress(max, progress, max == 0)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .build();
    }

    private Notification buildCompleteNotification(String path) {
        // FLAG_IMMUTABLE is added only from M onward. FLAG_UPDATE_CURRENT makes an existing
        // pending intent with request code 0 take the new path extra.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                : PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent intent = PendingIntent.getActivity(
                this,
                0,
                new Intent(this, ApkInstallActivity.class)
                        .putExtra("path", path)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                flags
        );
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("Mina 更新")
                .setContentText("下载完成，点击安装")
                .setContentIntent(intent)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .build();
    }

    private Notification buildErrorNotification() {
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("Mina 更新")
                .setContentText("更新下载失败，请重试")
                .setOngoing(false)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .build();
    }

    /**
     * Exceptions from notify are swallowed, so a rejected notification cannot interrupt the
     * download callbacks.
     */
    private void showNotification(Notification notification) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        try {
            manager.notify(NOTIFICATION_ID, notification);
        } catch (Exception ignored) {

        }
    }

    /**
     * Records are stored under keys built from the URL, url + "_etag" and url + "_total". A
     * missing ETag reads as null and a missing size reads as -1.
     */
    private ApkDownloader.DownloadRecordStore createEtagStore() {
        SharedPreferences prefs = getSharedPreferences("apk_dl", MODE_PRIVATE);
        return new ApkDownloader.DownloadRecordStore() {
            @Override
            public String getCachedEtag(String url) {
                return prefs.getString(url + "_etag", null);
            }

            @Override
            public long getCachedSize(String url) {
                return prefs.getLong(url + "_total", -1);
            }

            @Override
            public void saveRecord(String url, String etag, long totalSize) {
                prefs.edit()
                        .putString(url + "_etag", etag)
                        .putLong(url + "_total", totalSize)
                        .apply();
            }
        };
    }
}
