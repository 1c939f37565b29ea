// Stand-in for FileDownloader's com.liulishuo.filedownloader.util.DownloadServiceNotConnectedHelper
// (liulishuo FileDownloader 1.7.x; startForeground(id, notification) is the foreground request made
// while the download service is not connected). Plain stand-in: there
// is no download service here, so it only records the id and notification it was given.
package com.liulishuo.filedownloader.util;

import android.app.Notification;

public class DownloadServiceNotConnectedHelper {

    private static int foregroundId;
    private static Notification foregroundNotification;

    public static synchronized void startForeground(int id, Notification notification) {
        foregroundId = id;
        foregroundNotification = notification;
    }
}
