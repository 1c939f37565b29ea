// Stand-in for AndroidUtilCode's com.blankj.utilcode.util.FileUtils (com.blankj:utilcodex):
// isFileExists(String) and getFileExtension(String).
package com.blankj.utilcode.util;

import java.io.File;

public final class FileUtils {
    private FileUtils() {
    }

    public static boolean isFileExists(String filePath) {
        if (filePath == null || filePath.trim().isEmpty()) return false;
        return new File(filePath).exists();
    }

    /** The part after the last dot of the file name, or "" when there is none. */
    public static String getFileExtension(String filePath) {
        if (filePath == null || filePath.trim().isEmpty()) return "";
        int lastPoi = filePath.lastIndexOf('.');
        int lastSep = filePath.lastIndexOf(File.separator);
        if (lastPoi == -1 || lastSep >= lastPoi) return "";
        return filePath.substring(lastPoi + 1);
    }
}
