// Stand-in for AndroidUtilCode's FileUtils under its R8-shortened name com.blankj.utilcode.util.b0:
// x(String) = isFileExists(String), j(String) = getFileExtension(String).
package com.blankj.utilcode.util;

import java.io.File;

public final class b0 {
    private b0() {
    }

    public static boolean x(String filePath) {
        if (filePath == null || filePath.trim().isEmpty()) return false;
        return new File(filePath).exists();
    }

    /** The part after the last dot of the file name, or "" when there is none. */
    public static String j(String filePath) {
        if (filePath == null || filePath.trim().isEmpty()) return "";
        int lastPoi = filePath.lastIndexOf('.');
        int lastSep = filePath.lastIndexOf(File.separator);
        if (lastPoi == -1 || lastSep >= lastPoi) return "";
        return filePath.substring(lastPoi + 1);
    }
}
