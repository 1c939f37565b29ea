// Stand-in for FileDownloader's com.liulishuo.filedownloader.util.FileDownloadHelper
// (liulishuo FileDownloader 1.7.x).
package com.liulishuo.filedownloader.util;

import android.content.Context;

public class FileDownloadHelper {

    private static Context appContext;

    public static void holdContext(Context context) {
        appContext = context == null ? null : context.getApplicationContext();
    }
}
