package com.netease.nim.uikit.common.util.file;

import com.netease.nim.uikit.common.util.string.HexDump;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class FileUtil {

    /** The text after the last '.', or "" when there is none. */
    public static String getExtensionName(String filename) {
        if (filename == null) {
            return "";
        }
        int dot = filename.lastIndexOf('.');
        if (dot < 0 || dot == filename.length() - 1) {
            return "";
        }
        return filename.substring(dot + 1);
    }

    /** Lower-case hex MD5 of the file's bytes, or null when it cannot be read. */
    public static String getFileMD5(String path) {
        if (path == null) {
            return null;
        }
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            return HexDump.toHex(digest.digest());
        } catch (Exception e) {
            return null;
        }
    }
}
