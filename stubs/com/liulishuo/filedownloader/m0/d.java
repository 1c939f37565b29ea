// Stand-in for FileDownloader's com.liulishuo.filedownloader.util.FileDownloadHelper
// (liulishuo FileDownloader 1.7.x, R8-shortened to m0.d): a(Context) = holdContext.
package com.liulishuo.filedownloader.m0;

import android.content.Context;

public class d {

    private static Context appContext;

    public static void a(Context context) {
        appContext = context == null ? null : context.getApplicationContext();
    }
}
