/*
 * Downloads a URL into a directory through a shared OkHttp client and reports the outcome through
 * DownloadCallback and its variants. download validates the URL and directory, derives and
 * sanitizes a file name, then enqueues the call. OkHttp runs the response handler on its own
 * thread, which hands the body to HttpFileWriter and then calls onSuccess with the returned file
 * or onFail. MainThreadCallback reposts success, failure and progress to the main looper. The md5
 * helpers build local names from URLs or file names.
 */
package com.jalrino.talk.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 通过 OkHttp 下载文件。
 *
 * <p>落盘与进度由 HttpFileWriter 完成。
 */
public class FileDownloader {
    /**
     * One client serves every download, so all calls share its connection pool and dispatcher.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static void download(String url, String destDir, DownloadCallback downloadCallback) {
        download(url, destDir, null, downloadCallback);
    }

    /** 计算字符串的 MD5 十六进制串。 */
    public static String md5Of(String string) {
        return md5(string);
    }

    public static void download(String url, String destDir, String fName, final DownloadCallback callback) {
        final String replacedFileName;
        final Request request;
        try {
            HttpUrl httpUrl = url != null ? HttpUrl.parse(url) : null;
            // An unparseable URL or a missing directory fails synchronously on the calling thread.
            // Progress callbacks get response code 0, then status "invalid_request", then onFail.
            if (httpUrl == null || destDir == null || destDir.isEmpty()) {
                if (callback instanceof DownloadProgressCallback) {
                    ((DownloadProgressCallback) callback).onResponseCode(0);
                }
                callback.onStatusChanged("invalid_request");
                callback.onFail();
                return;
            }
            // 获取文件名。
            if (fName == null || fName.isEmpty()) {
                // The last path segment becomes the name. For a URL ending in "/" that segment is
                // empty, so the MD5 of the URL is used instead.
                fName = httpUrl.pathSegments().get(httpUrl.pathSegments().size() - 1)
                        .replace("/", "_").replace("\\", "_");
            }
            if (fName.isEmpty()) {
                fName = md5(httpUrl.toString());
            }
            // 重命名文件名
            replacedFileName = fName.replace(" ", "_")
                    .replace("-", "_").replace("+", "_").replace("【】", "_").replace("{}", "_").replace("[]", "_")
                    .replace("【", "_").replace("】", "_").replace("{", "_").replace("}", "_").replace("[", "_")
                    .replace("]", "_");
            request = new Request.Builder().url(httpUrl).build();
        } catch (RuntimeException e) {
            // A runtime error while building the name or request reports only onFail, with no
            // status or response code.
            callback.onFail();
            return;
        }
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onStatusChanged("network");
                callback.onFail();
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Only DownloadProgressCallback implementations receive the raw code, and they get
                // it for every response before anything else is reported.
                if (callback instanceof DownloadProgressCallback) {
                    ((DownloadProgressCallback) callback).onResponseCode(response.code());
                }
                if (!response.isSuccessful()) {
                    callback.onErrorCode(response.code());
                }
                File outFile;
                try {
                    outFile = HttpFileWriter.saveResponseBody(response, new File(destDir), replacedFileName,
                            callback::onProgress);
                } catch (IOException | RuntimeException e) {
                    // "write" is reported only for a successful response. An error while handling
                    // a non-2xx response is signalled by the earlier onErrorCode and then onFail.
                    if (response.isSuccessful()) {
                        callback.onStatusChanged("write");
                    }
                    callback.onFail();
                    return;
                }
                callback.onSuccess(outFile);
            }
        });
    }

    /**
     * The same replacements download applies to a target name, plus path separators, so the name
     * stays one file inside the target directory.
     */
    public static String toSafeFileName(String fileName) {
        if (fileName == null) {
            return null;
        }
        // A null name returns null. The bracket-pair replacements run before the single brackets,
        // so "a[]b" becomes "a_b" while "a[ ]b" becomes "a___b".
        return fileName.replace(" ", "_")
                .replace("-", "_").replace("+", "_").replace("【】", "_").replace("{}", "_").replace("[]", "_")
                .replace("【", "_").replace("】", "_").replace("{", "_").replace("}", "_").replace("[", "_")
                .replace("]", "_").replace("/", "_").replace("\\", "_");
    }

    /** Local cache name of a remote file: the MD5 of its URL. */
    public static String cacheName(String url) {
        return md5(url);
    }

    /** Local name of a downloaded image: the MD5 of its original name. */
    public static String encodeFileName(String fileName) {
        return md5(fileName);
    }

    /**
     * Hashes the string's bytes in the platform default charset. It returns null only if the
     * runtime lacks MD5; a null string throws NullPointerException, since it is dereferenced
     * before the hash.
     */
    public static String md5(String string) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }

        StringBuilder hex = new StringBuilder();
        for (byte aHash : hash) {
            hex.append(Integer.toHexString(aHash & 0xFF));
        }
        return hex.toString();
    }

    /** 扩展的回调接口，用于获取服务器响应码。 */
    public interface DownloadProgressCallback extends DownloadCallback {
        void onResponseCode(int code);
    }

    /** Progress callback that names the response code onHttpResult. */
    public interface DownloadProgressListener extends DownloadProgressCallback {
        void onHttpResult(int code);

        /**
         * Routes the response-code hook to onHttpResult, so implementers override only that name.
         */
        @Override
        default void onResponseCode(int code) {
            onHttpResult(code);
        }
    }

    /** The plain callback under the name the media viewer uses. */
    public interface DownloadFileListener extends DownloadCallback {
    }

    /** Hears only the finished file, on the main thread (onComplete, or onDownloaded). */
    public static class DownloadCompleteListener extends MainThreadCallback {
        /**
         * The success path runs onSuccess, then the main-thread onFileReady, then onComplete, then
         * onDownloaded, so a subclass may override either of the last two.
         */
        @Override
        public void onFileReady(File destFile) {
            onComplete(destFile);
        }

        @Override
        public void onComplete(File file) {
            onDownloaded(file);
        }

        public void onDownloaded(File file) {
        }
    }

    /** 将回调在主线程回调。 */
    public static class MainThreadCallback implements DownloadCallback {
        /**
         * The handler is bound to the main looper, so work posted from OkHttp's thread runs on the
         * UI thread whichever thread built this object.
         */
        private final Handler handler;

        public MainThreadCallback() {
            super();
            handler = new Handler(Looper.getMainLooper());
        }

        /**
         * These final overrides force every subclass through the posting path. onStatusChanged,
         * onErrorCode and onResponseCode are not reposted and still run on the thread that calls
         * them.
         */
        @Override
        public final void onSuccess(final File destFile) {
            handler.post(() -> onFileReady(destFile));
        }

        /**
         * Because onSuccess is final here, the interface default that forwards to onComplete is
         * bypassed. onComplete is reached only if an override of this method calls it, as
         * DownloadCompleteListener does.
         */
        public void onFileReady(File destFile) {
        }

        @Override
        public final void onFail() {
            handler.post(() -> onFailed());
        }

        public void onFailed() {
        }

        @Override
        public final void onProgress(final int percent) {
            handler.post(() -> onProgressChanged(percent));
        }

        public void onProgressChanged(int percent) {
        }
    }

    /**
     * onProgress and onFail are the only methods without defaults, so an implementation can supply
     * just those two.
     */
    public interface DownloadCallback {
        /** Called with the written file; by default hands it to onComplete. */
        default void onSuccess(File destFile) {
            onComplete(destFile);
        }

        default void onComplete(File destFile) {
        }

        void onProgress(int percent);

        void onFail();

        /** Stage that failed: invalid_request, network or write. */
        default void onStatusChanged(String status) {
        }

        /** HTTP status of an unsuccessful response, before onFail. */
        default void onErrorCode(int responseCode) {
        }
    }
}
