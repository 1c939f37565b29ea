/*
 * Downloads an update package over HTTP into a directory, resuming a partial ".part" file when
 * ApkCache.resolveAction chooses RESUME, then verifying it and renaming it to the final name. The
 * one shared instance runs at most one download at a time: download claims activeUrl by
 * compare-and-set, runs runDownload on a new thread, and clears activeUrl when that ends.
 * runDownload first sends a one-byte Range probe to learn the ETag and total size, checks the size
 * cap, picks an action, then streams the body with progress callbacks. Results reach the caller
 * only through DownloadCallback, called on the worker thread.
 */
package com.jalrino.talk.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * APK 下载引擎：Range 断点续传 + If-Range ETag 校验。
 */
public final class ApkDownloader {

    /**
     * Cap of 200 MiB (209,715,200 bytes), checked against the probed size, the computed total and
     * the running byte count.
     */
    private static final long MAX_PACKAGE_SIZE = 200L * 1024 * 1024;
    private static final ApkDownloader INSTANCE = new ApkDownloader();

    private final OkHttpClient httpClient;
    /**
     * URL of the download in progress, or null when idle; it also serves as the lock that download
     * claims and the worker thread releases.
     */
    private final AtomicReference<String> activeUrl = new AtomicReference<>(null);
    /**
     * Default store remembers nothing, so resolveAction gets a null cachedEtag until
     * setRecordStore installs a real store.
     */
    private DownloadRecordStore recordStore = new DownloadRecordStore() {
        @Override public String getCachedEtag(String fileName) { return null; }
        @Override public void saveRecord(String fileName, String etag, long size) { }
        @Override public long getCachedSize(String fileName) { return -1; }
    };

    public interface DownloadCallback {
        void onProgress(long current, long total);
        void onComplete(File file);
        void onError(String message);
    }

    /**
     * Lets the caller keep the ETag and expected size per file name between runs; runDownload
     * reads the ETag before choosing an action and writes the record just before the main request.
     */
    public interface DownloadRecordStore {
        String getCachedEtag(String fileName);
        void saveRecord(String fileName, String etag, long expectedSize);
        long getCachedSize(String fileName);
    }

    private ApkDownloader() {
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
    }

    public static ApkDownloader getInstance() {
        return INSTANCE;
    }

    /**
     * A null store is ignored and the current one is kept.
     */
    public void setRecordStore(DownloadRecordStore store) {
        if (store != null) {
            this.recordStore = store;
        }
    }

    public boolean isDownloading() {
        return activeUrl.get() != null;
    }

    /**
     * Returns at once and does the work on a new thread. While a download is running, a call for
     * the same URL is dropped silently and a call for a different URL is reported through onError.
     */
    public void download(final File updateDir, final String url, final DownloadCallback callback) {
        if (!activeUrl.compareAndSet(null, url)) {
            String current = activeUrl.get();
            if (current != null && !current.equals(url)) {
                callback.onError("下载进行中");
            }
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    runDownload(updateDir, url, callback);
                } finally {
                    activeUrl.set(null);
                }
            }
        }).start();
    }

    private void runDownload(File updateDir, String url, DownloadCallback callback) {
        try {
            if (updateDir == null) {
                callback.onError("存储不可用");
                return;
            }

            boolean httpsRequested = url.regionMatches(true, 0, "https://", 0, 8);
            updateDir.mkdirs();

            String fileName = ApkCache.sanitizeFileName(url);
            String partName = ApkCache.partFileName(url);
            File targetFile = new File(updateDir, fileName);
            File tmpFile = new File(updateDir, partName);

            // Probe with bytes=0-0: a server that honours ranges answers 206 with a Content-Range
            // carrying the total size, while one that ignores it answers 200 with the full
            // Content-Length.
            Request headRequest = new Request.Builder()
                    .url(url)
                    .header("Range", "bytes=0-0")
                    .build();
            String remoteEtag = null;
            long remoteSize = -1;
            try (Response headResponse = httpClient.newCall(headRequest).execute()) {
                if (!headResponse.isSuccessful() || !allowedUrl(httpsRequested, headResponse)) {
                    callback.onError("更新下载地址不安全");
                    return;
                }
                remoteEtag = headResponse.header("ETag");
                remoteSize = parseContentRangeTotal(headResponse.header("Content-Range"));
                // Content-Length is used only on a 200, since on a 206 it is just the one-byte
                // range length.
                if (remoteSize <= 0 && headResponse.code() == 200) {
                    remoteSize = parseLongOr(headResponse.header("Content-Length"), -1);
                }
                // An unknown size (-1) passes here; the cap is enforced again while streaming.
                if (remoteSize > MAX_PACKAGE_SIZE) {
                    callback.onError("安装包超过大小限制");
                    return;
                }
            }

            // A missing part file counts as zero bytes, which is also the offset a resume starts
            // from.
            long localPartSize = tmpFile.exists() ? tmpFile.length() : 0;
            String cachedEtag = recordStore.getCachedEtag(fileName);
            ApkCache.Action action = ApkCache.resolveAction(
                    targetFile.exists(), targetFile.length(),
                    tmpFile.exists(), localPartSize,
                    remoteSize, remoteEtag, cachedEtag
            );

            ApkCache.deleteOldApks(updateDir, fileName, partName);

            // A finished file is reused only if its name carries no MD5 or its MD5 matches;
            // otherwise it is deleted and the run continues as a fresh download.
            if (action == ApkCache.Action.COMPLETE) {
                String expectedMd5 = ApkCache.extractMd5(fileName);
                if (expectedMd5 == null || expectedMd5.equalsIgnoreCase(md5Of(targetFile))) {
                    callback.onComplete(targetFile);
                    return;
                }
                // MD5 不匹配 → 本地 APK 损坏，删除重下
                targetFile.delete();
                action = ApkCache.Action.FRESH;
            }

            Request.Builder requestBuilder = new Request.Builder().url(url);
            // Resume asks for the bytes from the part's length onward; with If-Range the server
            // sends the whole body as 200 when the ETag no longer matches, which the response
            // handling below detects. Example: a 3,000-byte part gives "bytes=3000-".
            if (action == ApkCache.Action.RESUME) {
                requestBuilder.header("Range", "bytes=" + localPartSize + "-");
                if (remoteEtag != null) {
                    requestBuilder.header("If-Range", remoteEtag);
                }
            } else {
                // Any action other than RESUME discards the part so writing starts at offset zero.
                tmpFile.delete();
                localPartSize = 0;
            }

            // Saved before streaming, so an interrupted download leaves a record whose ETag a
            // later run can compare.
            recordStore.saveRecord(fileName, remoteEtag, remoteSize);

            long downloadedSize = localPartSize;
            long totalLength;

            try (Response response = httpClient.newCall(requestBuilder.build()).execute()) {
                if (!response.isSuccessful() || !allowedUrl(httpsRequested, response)) {
                    callback.onError("更新下载地址不安全");
                    return;
                }

                // Replaced with the ETag of the body actually served, for the MD5 fallback check
                // below.
                remoteEtag = response.header("ETag");
                // Only 206 means the server continues from localPartSize; any other success code
                // carries the full body, so the counter and part file are reset.
                boolean partialResponse = response.code() == 206;
                if (!partialResponse) {
                    downloadedSize = 0;
                    tmpFile.delete();
                }
                // Prefers the probed size; otherwise adds the bytes already on disk to the body's
                // Content-Length, which OkHttp reports as -1 when unknown. Example: 3,000 on disk
                // plus 2,000 remaining gives 5,000.
                totalLength = remoteSize > 0 ? remoteSize : downloadedSize + response.body().contentLength();
                if (totalLength > MAX_PACKAGE_SIZE) {
                    callback.onError("安装包超过大小限制");
                    return;
                }

                try (RandomAccessFile raf = new RandomAccessFile(tmpFile, "rw");
                     InputStream is = response.body().byteStream()) {
                    if (!partialResponse) {
                        // Makes a full body overwrite an empty file even if the delete above left
                        // the part in place.
                        raf.setLength(0);
                    }
                    raf.seek(downloadedSize);
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = is.read(buffer)) != -1) {
                        raf.write(buffer, 0, len);
                        downloadedSize += len;
                        // Caps the bytes actually received, which also covers servers that sent no
                        // size or more than they announced.
                        if (downloadedSize > MAX_PACKAGE_SIZE) {
                            callback.onError("安装包超过大小限制");
                            return;
                        }
                        // totalLength can be zero or negative when no size was known, so listeners
                        // cannot assume it is positive.
                        callback.onProgress(downloadedSize, totalLength);
                    }
                }
            }

            // Skipped when no total was known; on a mismatch the part file is left in place.
            if (totalLength > 0 && tmpFile.length() != totalLength) {
                callback.onError("下载不完整");
                return;
            }

            // 文件名含 MD5 时，校验 .part 文件完整性
            String expectedMd5 = ApkCache.extractMd5(fileName);
            // An MD5 embedded in the name decides the result and a mismatch deletes the part; an
            // MD5-looking ETag is only compared and logged and never fails the download.
            if (expectedMd5 != null) {
                String actualMd5 = md5Of(tmpFile);
                if (!expectedMd5.equalsIgnoreCase(actualMd5)) {
                    tmpFile.delete();
                    callback.onError("校验失败");
                    return;
                }
            } else if (ApkCache.isMd5Hex(remoteEtag)) {
                String expected = remoteEtag.replace("\"", "");
                String actual = md5Of(tmpFile);
                if (!expected.equalsIgnoreCase(actual)) {
                    System.out.println("ApkDownloadEngine: response ETag/MD5 mismatch, ignoring (CDN ETag is not guaranteed to be MD5(body)): want=" + expected + " got=" + actual);
                }
            }

            // 成功 → 删旧包，rename .part 为正式文件名
            targetFile.delete();
            // The old target is deleted first because File.renameTo can fail when the destination
            // exists on some platforms.
            if (!tmpFile.renameTo(targetFile)) {
                callback.onError("重命名失败");
                return;
            }

            callback.onComplete(targetFile);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including one thrown from a callback, ends as onError with its
            // message or a generic text.
            callback.onError(e.getMessage() == null ? "下载失败" : e.getMessage());
        }
    }

    /** 请求地址为 https 时，要求最终（含重定向后的）请求仍为 https */
    private static boolean allowedUrl(boolean httpsRequested, Response response) {
        return !httpsRequested || response.request().url().isHttps();
    }

    /** 从 Content-Range 头解析总长度：bytes 0-0/12345678 → 12345678 */
    private static long parseContentRangeTotal(String contentRange) {
        if (contentRange == null) return -1;
        int slash = contentRange.lastIndexOf('/');
        if (slash < 0) return -1;
        return parseLongOr(contentRange.substring(slash + 1), -1);
    }

    /**
     * Any parse failure, including a null value whose trim throws, returns the fallback.
     */
    private static long parseLongOr(String value, long fallback) {
        try { return Long.parseLong(value.trim()); }
        catch (Exception e) { return fallback; }
    }

    /**
     * Returns 32 lowercase hex characters, or an empty string if the file cannot be read; callers
     * compare it ignoring case.
     */
    private static String md5Of(File file) {
        try (InputStream fis = new FileInputStream(file)) {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int bytesRead;
            while ((bytesRead = fis.read(buffer)) != -1) {
                md5.update(buffer, 0, bytesRead);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md5.digest()) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
