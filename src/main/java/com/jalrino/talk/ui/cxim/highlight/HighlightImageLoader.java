/*
 * A batch is worked through one block at a time. Each upload finishes through a callback that
 * starts the next block, and one shared list collects the results in order. For each file, the
 * work is: measure it on the single worker thread, then go back to the main thread, then start a
 * PrivateImageUpload. That upload's steps go through the bridge client, PUT the file on the worker
 * thread and finally build the image block. Every hop back to the main thread checks the caller's
 * active flag first, so a cancelled screen stops the chain without any callback.
 */
package com.jalrino.talk.ui.cxim.highlight;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.jalrino.talk.ui.media.BridgeChannel;
import com.jalrino.talk.ui.media.FavoriteRecord;
import com.jalrino.talk.ui.media.ImageInfo;
import com.jalrino.talk.ui.media.MainThreadScheduler;
import com.jalrino.talk.ui.media.MediaSessions;
import com.jalrino.talk.ui.media.PrivateImageUpload;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Turns prepared local image files (kept in the app's circle_media cache folder) into private
 * highlight image blocks: the file is measured, uploaded as a HIGHLIGHT_IMAGE asset, and the
 * resulting asset block keeps the file as its localPath. Results arrive on the main thread; once
 * the caller's check turns false nothing is reported.
 */
final class HighlightImageLoader {

    interface BlockCallback {
        void onResult(HighlightArticle.Block block, String error);
    }

    interface BlocksCallback {
        void onResult(List<HighlightArticle.Block> prepared, String error);
    }

    private static final String UPLOAD_FAILED = "图片上传失败，请重试";
    /**
     * 20 MiB, that is 20,971,520 bytes, checked against the measured size before any upload
     * starts.
     */
    private static final long MAX_BYTES = 20L * 1024 * 1024;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * There is a single worker thread, so file measuring and PUT uploads run one after another and
     * never overlap.
     */
    private static final ExecutorService WORK = Executors.newSingleThreadExecutor();
    /**
     * With redirects off, a 3xx reply stays unsuccessful, and putFile turns it into a failure
     * instead of sending the file elsewhere.
     */
    private static final OkHttpClient HTTP = new OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS).writeTimeout(60, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS).followRedirects(false).build();

    private HighlightImageLoader() {
    }

    private static File mediaRoot(Context context) {
        return new File(context.getApplicationContext().getCacheDir(), "circle_media");
    }

    /** True when path names a file inside the circle_media cache folder. */
    static boolean isCircleMediaFile(Context context, String path) {
        if (path == null || path.isEmpty()) return false;
        try {
            // Canonical paths resolve ".." and symlinks before the prefix check. The trailing
            // separator stops a sibling folder such as circle_media2, or the folder itself, from
            // counting as inside.
            String root = mediaRoot(context).getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(root);
        } catch (IOException e) {
            return false;
        }
    }

    /** Deletes path only when it is a circle media file; anything else is left alone. */
    static void deleteCircleMediaFile(Context context, String path) {
        if (isCircleMediaFile(context, path)) {
            //noinspection ResultOfMethodCallIgnored
            new File(path).delete();
        }
    }

    /**
     * Prepares every block in order and reports one entry per block: image blocks that are not yet
     * asset images but have a circle media file are uploaded, all other blocks are passed on as
     * they are. The first error ends the batch.
     */
    static void loadImageBlocks(Context context, List<HighlightArticle.Block> blocks, BooleanSupplier active,
                                long deadline, BlocksCallback callback) {
        // The blocks are copied so the batch works on a fixed snapshot, and a fresh list gathers
        // the prepared blocks.
        loadNext(context, new ArrayList<>(blocks), 0, new ArrayList<>(), active, deadline, callback);
    }

    private static void loadNext(Context context, List<HighlightArticle.Block> blocks, int index,
                                 List<HighlightArticle.Block> prepared, BooleanSupplier active,
                                 long deadline, BlocksCallback callback) {
        // Checked before every step, so a cancelled batch just stops and the callback is never
        // called.
        if (!active.getAsBoolean()) return;
        if (index >= blocks.size()) {
            callback.onResult(prepared, null);
            return;
        }
        HighlightArticle.Block block = blocks.get(index);
        // Non-image blocks, images that already have an asset, and images without a circle media
        // file are kept unchanged. For example, an asset image at index 0 goes straight into
        // prepared and index 1 is handled next.
        if (!"image".equals(block.type) || block.isValidImage() || !isCircleMediaFile(context, block.localPath)) {
            prepared.add(block);
            loadNext(context, blocks, index + 1, prepared, active, deadline, callback);
            return;
        }
        loadImageBlock(context, new File(block.localPath), active, deadline, (result, error) -> {
            if (error != null) {
                // On the first error the blocks prepared so far are thrown away and the caller
                // gets null with the error.
                callback.onResult(null, error);
                return;
            }
            prepared.add(result);
            loadNext(context, blocks, index + 1, prepared, active, deadline, callback);
        });
    }

    /**
     * Uploads one circle media image before the elapsed-realtime deadline and reports its asset
     * block, whose localPath is the file.
     */
    static void loadImageBlock(Context context, File file, BooleanSupplier active, long deadline,
                               BlockCallback callback) {
        // The application context is used so the background work does not hold on to a screen.
        Context appContext = context.getApplicationContext();
        // The path is checked again here because this method can also be called directly with any
        // file.
        if (file == null || !isCircleMediaFile(appContext, file.getPath())) {
            callback.onResult(null, UPLOAD_FAILED);
            return;
        }
        WORK.execute(() -> {
            ImageInfo info;
            try {
                // Reading the image's metadata may fail on a broken or unsupported file. Any
                // failure becomes a null meta, which is reported below as unsupported or too
                // large.
                info = ImageInfo.fromFile(file);
            } catch (IOException | RuntimeException e) {
                info = null;
            }
            final ImageInfo meta = info;
            MAIN.post(() -> {
                // The active check runs on the main thread, after measuring, so a screen closed in
                // the meantime hears nothing.
                if (!active.getAsBoolean()) return;
                if (meta == null || meta.size > MAX_BYTES) {
                    callback.onResult(null, "图片格式不支持或过大");
                    return;
                }
                upload(appContext, file, meta, active, deadline, callback);
            });
        });
    }

    private static void upload(Context context, File file, ImageInfo meta, BooleanSupplier active,
                               long deadline, BlockCallback callback) {
        // Without a bridge client there is no way to ask for an upload slot, so the upload fails
        // right away.
        BridgeChannel client = MediaSessions.getInstance().getClient();
        if (client == null) {
            callback.onResult(null, UPLOAD_FAILED);
            return;
        }
        PrivateImageUpload upload;
        try {
            // Each upload gets a fresh random id. The request step forwards each operation to the
            // bridge client and posts the reply back to the main thread before passing it on.
            upload = new PrivateImageUpload("HIGHLIGHT_IMAGE", UUID.randomUUID().toString(), meta.digest, meta.size,
                    (operation, body, next) -> client.requestUpload(operation, body,
                            (data, error) -> MAIN.post(() -> next.onResponse(data, error))),
                    (data, next) -> {
                        FavoriteRecord lease;
                        try {
                            // The lease built from the response is stamped with the current
                            // wall-clock time. putFile compares against that same clock when it
                            // checks whether the lease has expired.
                            lease = FavoriteRecord.fromResponse(data, System.currentTimeMillis());
                        } catch (RuntimeException e) {
                            // A response that cannot be parsed ends this step with an upload
                            // error, and no PUT is attempted.
                            next.onResponse(null, "IMAGE_UPLOAD_FAILED");
                            return;
                        }
                        // The PUT blocks, so it runs on the worker thread. Its outcome, null or an
                        // error code, is posted back to the main thread.
                        WORK.execute(() -> {
                            String error = "IMAGE_UPLOAD_FAILED";
                            try {
                                putFile(lease, meta, file, active);
                                error = null;
                            } catch (Exception ignored) {
                            }
                            final String result = error;
                            MAIN.post(() -> next.onResponse(null, result));
                        });
                    },
                    // The highlight scene has no record to update: the asset reference is the result.
                    (mediaRef, next) -> next.onResponse(mediaRef, null),
                    SystemClock::elapsedRealtime, MainThreadScheduler.instance, active,
                    (mediaRef, error) -> {
                        // A missing media reference is treated like an error, and the caller gets
                        // the generic failure text.
                        if (error != null || mediaRef == null) {
                            callback.onResult(null, UPLOAD_FAILED);
                            return;
                        }
                        try {
                            // The block is built from the asset id and digest returned by the
                            // server, plus the type and size measured locally. A missing or
                            // non-string field throws and becomes a failure.
                            HighlightArticle.Block block = HighlightArticle.Block.imageBlock(
                                    mediaRef.get("assetId").getAsString(), mediaRef.get("digest").getAsString(),
                                    meta.mimeType, meta.width, meta.height);
                            // The block keeps the local file path, so later batches skip it as an
                            // already valid image and the file can still be found.
                            block.localPath = file.getPath();
                            callback.onResult(block, null);
                        } catch (RuntimeException e) {
                            callback.onResult(null, UPLOAD_FAILED);
                        }
                    }, deadline);
        } catch (RuntimeException e) {
            // If building the upload throws, the caller gets a failure and the upload is never
            // started.
            callback.onResult(null, UPLOAD_FAILED);
            return;
        }
        upload.start();
    }

    /** PUTs the file to the lease's upload URL; the file must still match what was measured. */
    private static void putFile(FavoriteRecord lease, ImageInfo info, File file, BooleanSupplier active)
            throws Exception {
        // Cancellation is checked again on the worker thread, because the screen may have closed
        // while the lease was being requested.
        if (!active.getAsBoolean()) throw new IOException("Upload cancelled");
        if (System.currentTimeMillis() >= lease.expiresAtMs) throw new IOException("Upload lease expired");
        // The file must still match the size and digest measured earlier. Otherwise the bytes sent
        // would not match what the lease was issued for.
        if (!info.matchesFile(file)) throw new IOException("Image changed");
        Request.Builder request = new Request.Builder().url(lease.uploadUrl)
                .put(RequestBody.create(MediaType.parse(info.mimeType), file));
        // Headers required by the lease are copied onto the PUT unchanged.
        for (Map.Entry<String, String> header : lease.uploadHeaders.entrySet()) {
            request.header(header.getKey(), header.getValue());
        }
        // try-with-resources closes the response body. Any non-2xx status, including a redirect,
        // becomes an IOException.
        try (Response response = HTTP.newCall(request.build()).execute()) {
            if (!response.isSuccessful()) throw new IOException("Upload failed: " + response.code());
        }
    }
}
