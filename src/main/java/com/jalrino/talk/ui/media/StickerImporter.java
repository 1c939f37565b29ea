/*
 * Fetches a sticker image from the local download directory, a bundled asset or an HTTPS URL, and
 * returns a file that has passed size and dimension checks, converting static WebP to PNG along
 * the way. Assets and downloads are copied to random-named ".upload" files in the
 * moderation-sticker-import cache directory; UploadCleaner handles path checks, deletion and
 * pruning there. Each stage asks the sessionValid supplier again and aborts with IOException once
 * it is false, deleting any file it was writing. The HTTP client is created lazily with a 16 MiB
 * disk cache.
 */
package com.jalrino.talk.ui.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jalrino.talk.ui.design.StickerResolver;
import com.jalrino.talk.utils.StickerDownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class StickerImporter {

    /**
     * The 2 MiB cap applies to source files, to streamed copies as they arrive, and to converted
     * PNGs.
     */
    private static final long MAX_SOURCE_BYTES = 2 * 1024 * 1024;

    /**
     * Redirects are turned off, so a 3xx response is not successful and is rejected below. The
     * three timeouts bound slow connects, stalled reads and whole calls.
     */
    private static final OkHttpClient BASE_CLIENT = new OkHttpClient.Builder()
        .connectTimeout(3, TimeUnit.SECONDS)
        .readTimeout(4, TimeUnit.SECONDS)
        .callTimeout(10, TimeUnit.SECONDS)
        .followRedirects(false)
        .followSslRedirects(false)
        .build();
    /**
     * Built once per process by the synchronized accessor, using the cache directory of whichever
     * context arrives first.
     */
    private static volatile OkHttpClient http;

    private StickerImporter() {
    }

    /**
     * Returns the absolute path only when UploadCleaner recognizes the file as belonging to the
     * import directory; otherwise returns null.
     */
    public static String toImportedPath(Context context, File imported) {
        return new UploadCleaner(
            new File(context.getCacheDir(), "moderation-sticker-import")
        ).isUploadFile(imported) ? imported.getAbsolutePath() : null;
    }

    private static synchronized OkHttpClient http(Context context) {
        if (http == null) {
            http = BASE_CLIENT.newBuilder()
                .cache(new Cache(
                    new File(context.getCacheDir(), "moderation-sticker-http"),
                    16 * 1024 * 1024
                ))
                .build();
        }
        return http;
    }

    public static void deleteImport(Context context, String name) {
        new UploadCleaner(
            new File(context.getCacheDir(), "moderation-sticker-import")
        ).deleteUpload(name);
    }

    public static void pruneImports(Context context) {
        new UploadCleaner(
            new File(context.getCacheDir(), "moderation-sticker-import")
        ).cleanupStale(System.currentTimeMillis(), 64);
    }

    /**
     * Name of the import-directory entry behind a file returned by fetchSticker, or null for a
     * file that lives elsewhere (a local sticker returned in place).
     */
    public static String cacheEntryFor(Context context, File fetched) {
        return toImportedPath(context, fetched) == null ? null : fetched.getName();
    }

    /**
     * Deletes an import entry named by cacheEntryFor; null does nothing.
     */
    public static void release(Context context, String entry) {
        if (entry != null) {
            deleteImport(context, entry);
        }
    }

    /**
     * Delegates with forceRefresh false, so the path always goes through StickerResolver.
     */
    public static File fetchSticker(
        Context context,
        String localPath,
        BooleanSupplier sessionValid
    ) throws IOException {
        return fetchSticker(context, localPath, sessionValid, false);
    }

    public static File fetchSticker(
        Context context,
        String localPath,
        BooleanSupplier sessionValid,
        boolean forceRefresh
    ) throws IOException {
        // The session is checked before any resolving or I/O starts.
        if (localPath == null || localPath.length() > 2048 || !sessionValid.getAsBoolean()) {
            throw new IOException("Sticker unavailable");
        }
        // With forceRefresh, an https path is used as given, and the request below bypasses the
        // HTTP cache.
        String source = forceRefresh && localPath.startsWith("https://")
            ? localPath
            : StickerResolver.resolveStickerUrl(context, localPath);
        // A path starting with "//" is not treated as local. It has no scheme, so it fails the
        // https check further down.
        if (source.startsWith("/") && !source.startsWith("//")) {
            // Local files must live inside the sticker download directory.
            File canonicalRoot = new File(StickerDownloadManager.getInstance().getRootDir()).getCanonicalFile();
            // Canonicalizing resolves ".." and symlinks before the prefix test. The trailing
            // separator keeps a sibling such as root plus "x" from passing.
            File canonicalSource = new File(source).getCanonicalFile();
            if (!canonicalSource.getPath().startsWith(canonicalRoot.getPath() + File.separator)) {
                throw new IOException("Sticker location unavailable");
            }
            // Local files are returned in place rather than copied, unless they are static WebP.
            // isStaticWebp throws for animated or malformed WebP.
            if (WebpValidator.isStaticWebp(canonicalSource)) {
                return convertToPng(context, canonicalSource, sessionValid);
            }
            validateStickerFile(canonicalSource);
            return canonicalSource;
        }

        File dir = new File(context.getCacheDir(), "moderation-sticker-import");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Sticker source unavailable");
        }
        // A random name keeps concurrent imports from overwriting each other.
        File destination = new File(dir, UUID.randomUUID() + ".upload");
        boolean success = false;
        try {
            if (source.startsWith("file:///android_asset/sticker/")) {
                String assetPath = source.substring("file:///android_asset/".length());
                // The asset path must be exactly two segments under sticker/. For example,
                // "sticker/pack1/a.png" passes and "sticker/a/b/c.png" fails.
                if (assetPath.contains("..") || !assetPath.matches("sticker/[A-Za-z0-9_-]+/[A-Za-z0-9_.-]+")) {
                    throw new IOException("Sticker asset unavailable");
                }
                try (InputStream input = context.getAssets().open(assetPath);
                     OutputStream output = new FileOutputStream(destination)) {
                    copyLimited(input, output, sessionValid);
                }
            } else {
                URI uri;
                try {
                    uri = URI.create(source);
                } catch (RuntimeException error) {
                    throw new IOException("Sticker URL invalid");
                }
                // Accepts only https with a host, no user info, no fragment, and either the
                // default port or 443.
                if (!"https".equals(uri.getScheme())
                    || uri.getHost() == null
                    || uri.getUserInfo() != null
                    || uri.getFragment() != null
                    || uri.getPort() != -1 && uri.getPort() != 443) {
                    throw new IOException("Sticker URL unavailable");
                }
                Request.Builder request = new Request.Builder()
                    .url(source)
                    .header("Accept", "image/*");
                if (forceRefresh) {
                    request.cacheControl(CacheControl.FORCE_NETWORK);
                }
                try (Response response = http(context).newCall(request.get().build()).execute()) {
                    // An unknown length is reported as -1 and passes here; copyLimited still
                    // enforces the byte cap while streaming.
                    if (!response.isSuccessful()
                        || response.body() == null
                        || response.body().contentLength() > MAX_SOURCE_BYTES) {
                        throw new IOException("Sticker download unavailable");
                    }
                    try (InputStream input = response.body().byteStream();
                         OutputStream output = new FileOutputStream(destination)) {
                        copyLimited(input, output, sessionValid);
                    }
                }
            }
            if (!sessionValid.getAsBoolean()) {
                throw new IOException("Session changed");
            }
            // If conversion throws, success stays false and the finally block removes the
            // download. On success, the raw download is deleted and only the PNG is kept.
            if (WebpValidator.isStaticWebp(destination)) {
                File converted = convertToPng(context, destination, sessionValid);
                success = true;
                destination.delete();
                return converted;
            }
            validateStickerFile(destination);
            success = true;
            return destination;
        } finally {
            if (!success) {
                destination.delete();
            }
        }
    }

    /**
     * Decodes the bounds first so that images larger than 256 pixels on a side are rejected before
     * a full bitmap is allocated. At the limit, a 256x256 ARGB_8888 bitmap takes 262144 bytes. The
     * PNG is written to a new random file in the import directory, and the source file is left to
     * the caller.
     */
    private static File convertToPng(
        Context context,
        File source,
        BooleanSupplier sessionValid
    ) throws IOException {
        if (source.length() > MAX_SOURCE_BYTES || !sessionValid.getAsBoolean()) {
            throw new IOException("Sticker source limit");
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getAbsolutePath(), bounds);
        if (bounds.outWidth < 1 || bounds.outHeight < 1
            || bounds.outWidth > 256 || bounds.outHeight > 256) {
            throw new IOException("Sticker dimensions unsupported");
        }

        File dir = new File(context.getCacheDir(), "moderation-sticker-import");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Sticker source unavailable");
        }
        File converted = new File(dir, UUID.randomUUID() + ".upload");
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options decode = new BitmapFactory.Options();
            decode.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmap = BitmapFactory.decodeFile(source.getAbsolutePath(), decode);
            if (bitmap == null) {
                throw new IOException("Sticker decode unavailable");
            }
            try (OutputStream output = new FileOutputStream(converted)) {
                // PNG is lossless, so the quality argument has no effect.
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)) {
                    throw new IOException("Sticker conversion unavailable");
                }
            }
            if (!sessionValid.getAsBoolean()) {
                throw new IOException("Session changed");
            }
            validateStickerFile(converted);
            return converted;
        } catch (Throwable error) {
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
            converted.delete();
            throw error;
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Checks after each read, so exactly 2,097,152 bytes pass and one byte more fails. The
     * 10-second deadline is measured from the first call. Bytes already written stay in the
     * output, and the caller deletes the file.
     */
    private static void copyLimited(
        InputStream input,
        OutputStream output,
        BooleanSupplier sessionValid
    ) throws IOException {
        byte[] buffer = new byte[16 * 1024];
        long total = 0;
        long deadlineNanos = System.nanoTime() + 10_000_000_000L;
        int read;
        while ((read = input.read(buffer)) != -1) {
            total += read;
            if (total > MAX_SOURCE_BYTES || !sessionValid.getAsBoolean()
                || System.nanoTime() > deadlineNanos) {
                throw new IOException("Sticker source limit");
            }
            output.write(buffer, 0, read);
        }
    }

    private static void validateStickerFile(File candidate) throws IOException {
        if (candidate.length() > MAX_SOURCE_BYTES) {
            throw new IOException("Sticker size limit");
        }
        // Only upper bounds on the dimensions are checked here; a lower bound is enforced only in
        // convertToPng and PrivateSticker.
        ImageInfo image = ImageInfo.fromFile(candidate);
        if (image.width > 256 || image.height > 256) {
            throw new IOException("Sticker dimensions unsupported");
        }
    }
}
