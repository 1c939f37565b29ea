// Stand-in for ImageSelector's com.yuyh.library.imgsel.utils.FileUtils: createRootPath(context) is
// the app's external cache directory when external storage is mounted, else its internal cache
// directory.
package com.yuyh.library.imgsel.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public final class FileUtils {

    private FileUtils() {
    }

    public static String createRootPath(Context context) {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalCacheDir();
        }
        if (dir == null) {
            dir = context.getCacheDir();
        }
        dir.mkdirs();
        return dir.getPath();
    }
}
