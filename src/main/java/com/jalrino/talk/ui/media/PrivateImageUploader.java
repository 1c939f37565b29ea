/*
 * Background side of private image uploads: a small bounded pool for file work, and the byte
 * upload itself, a PUT of the file to the lease's upload URL. The file must still match the
 * measured ImageInfo (size and digest) and the caller's check must still hold before and after
 * the transfer; any failure throws.
 */
package com.jalrino.talk.ui.media;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

final class PrivateImageUploader {
    private static final OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS).writeTimeout(60, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS).followRedirects(false).build();
    /** Two workers and 32 queued jobs; a further job is refused with RejectedExecutionException. */
    private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(2, 2, 30, TimeUnit.SECONDS,
            new ArrayBlockingQueue<Runnable>(32), runnable -> {
                Thread thread = new Thread(runnable, "private-image-upload");
                thread.setDaemon(true);
                return thread;
            }, new ThreadPoolExecutor.AbortPolicy());

    private PrivateImageUploader() {
    }

    static void runInBackground(Runnable task) {
        executor.execute(task);
    }

    static void uploadImage(Context context, FavoriteRecord lease, ImageInfo info, File file,
                            BooleanSupplier stillActive) throws Exception {
        if (lease == null || info == null || file == null || !stillActive.getAsBoolean()) {
            throw new IOException("Upload cancelled");
        }
        if (System.currentTimeMillis() >= lease.expiresAtMs) throw new IOException("Upload lease expired");
        if (!info.matchesFile(file)) throw new IOException("Image changed");
        Request.Builder request = new Request.Builder().url(lease.uploadUrl)
                .put(RequestBody.create(MediaType.parse(info.mimeType == null
                        ? "application/octet-stream" : info.mimeType), file));
        for (Map.Entry<String, String> header : lease.uploadHeaders.entrySet()) {
            request.header(header.getKey(), header.getValue());
        }
        try (Response response = httpClient.newCall(request.build()).execute()) {
            if (!response.isSuccessful()) throw new IOException("Upload failed: " + response.code());
        }
        if (!stillActive.getAsBoolean()) throw new IOException("Upload cancelled");
    }
}
