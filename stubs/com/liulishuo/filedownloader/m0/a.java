// Stand-in for FileDownloader's foreground hook (liulishuo FileDownloader 1.7.x, R8-shortened to
// m0.a; a(id, notification) puts the download service in the foreground). Plain stand-in: there
// is no download service here, so it only records the id and notification it was given.
package com.liulishuo.filedownloader.m0;

import android.app.Notification;

public class a {

    private static int foregroundId;
    private static Notification foregroundNotification;

    public static synchronized void a(int id, Notification notification) {
        foregroundId = id;
        foregroundNotification = notification;
    }
}
