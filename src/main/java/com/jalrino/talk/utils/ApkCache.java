/*
 * Decides whether an update APK must be downloaded again, resumed from a partial ".part" file, or
 * reused as is, and clears other APK and part files out of the download directory. Only
 * deleteOldApks touches the file system. The other methods are pure string and number functions.
 * resolveAction works only from facts the caller has already gathered about the local files and
 * the server's ETag.
 */
package com.jalrino.talk.utils;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 版本更新去重：下载前判断本地是否已有该版本 APK。另含断点续传若干小纯函数。
 */
public final class ApkCache {
    private ApkCache() {}

    /** 把 URL 净化成安全的本地文件名（去掉 query、非法字符替换）。 */
    public static String sanitizeFileName(String url) {
        // The query is dropped first, so "a/app.apk?t=1" yields "app.apk". Any character outside
        // letters, digits, dot, underscore and hyphen then becomes "_".
        int q = url.indexOf('?');
        if (q >= 0) url = url.substring(0, q);
        String name = url.substring(url.lastIndexOf('/') + 1);
        return name.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    /** ETag 是否为 MD5 十六进制（32 位）。 */
    public static boolean isMd5Hex(String s) {
        return s != null && s.replace("\"", "").matches("[0-9a-fA-F]{32}");
    }

    /** 从 URL 文件名里提取 32 位 MD5（约定 {prefix}{md5}.apk）；无则返回 null。 */
    public static String extractMd5(String url) {
        // The "$" anchor requires the 32 hex digits to sit directly before a trailing ".apk", so a
        // URL that still carries a query string returns null.
        Matcher m = Pattern.compile("([0-9a-fA-F]{32})\\.apk$").matcher(url);
        return m.find() ? m.group(1) : null;
    }

    /** 断点续传文件名：固定基于 URL。 */
    public static String partFileName(String url) {
        return sanitizeFileName(url) + ".part";
    }

    /** .part 动作决策：完整不重下 / 续传 / 全新下载。 */
    public static Action resolveAction(boolean apkComplete, long apkFileLen,
                                       boolean partExists, long partLen, long partTotalSize,
                                       String updateEtag, String partEtag) {
        if (apkComplete && partTotalSize > 0 && apkFileLen == partTotalSize) return Action.COMPLETE;
        boolean etagMatch = updateEtag != null && updateEtag.equals(partEtag);
        // Resuming needs a known total, a non-empty part strictly shorter than that total, and a
        // non-null ETag equal to the part's. For example, total 1000, part 400 and matching ETags
        // give RESUME, while a part of 1000 or a total of 0 falls through to FRESH.
        if (partExists && etagMatch && partLen > 0 && partTotalSize > 0 && partLen < partTotalSize)
            return Action.RESUME;
        return Action.FRESH;
    }

    /** 下载目录仅保留“当前版本 .apk 与其对应 .part”，清理其余陈旧 apk/part。 */
    public static void deleteOldApks(File dir, String keepApkName, String keepPartName) {
        if (dir == null || !dir.isDirectory()) return;
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            String n = f.getName();
            // Only ".apk" and ".apk.part" names are candidates, which is the shape partFileName
            // gives an APK URL; every other file in the directory is left alone.
            if (!(n.endsWith(".apk") || n.endsWith(".apk.part"))) continue;
            if (n.equals(keepApkName) || n.equals(keepPartName)) continue;
            f.delete();
        }
    }

    /** 版本更新去重的下载决策。 */
    public enum Action {
        COMPLETE,   // 本地即目标版本完整 apk ——跳过下载
        RESUME,     // 续传 .part
        FRESH       // 全新下载
    }
}
