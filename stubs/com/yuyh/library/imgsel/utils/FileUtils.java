// Stand-in for ImageSelector's com.yuyh.library.imgsel.utils.FileUtils (shortened to
// com.yuyh.library.imgsel.c.a in the app build): a(context) is createRootPath, the app's external
// cache directory when external storage is mounted, else its internal cache directory.
package com.yuyh.library.imgsel.c;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public final class a {

    private a() {
    }

    public static String a(Context context) {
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
