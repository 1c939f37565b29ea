// Stand-in for Tiny's com.zxy.tiny.core.FileCompressEngine (zxy Tiny 1.x). It really
// compresses: BitmapFactory decodes the source with down-sampling, the image is scaled so its long
// side is at most 1920 px and turned upright by its EXIF orientation, then Bitmap.compress writes a
// JPEG at the option quality (76 by default), lowering the quality step by step while the file is
// larger than the option size. Without an output path it writes to <app cache>/tiny/.
package com.zxy.tiny.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;

import com.zxy.tiny.Tiny;
import com.zxy.tiny.callback.FileCallback;
import com.zxy.tiny.common.FileWithBitmapResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileCompressEngine {

    private static final int MAX_SIDE = 1920;
    private static final int MIN_QUALITY = 10;
    private static final int QUALITY_STEP = 6;
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "tiny-compress");
        thread.setDaemon(true);
        return thread;
    });

    private final File source;
    private Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();

    public FileCompressEngine(File source) {
        this.source = source;
    }

    public FileCompressEngine withOptions(Tiny.FileCompressOptions options) {
        if (options != null) {
            this.options = options;
        }
        return this;
    }

    /** Compresses on a background thread, answers on the main thread. */
    public void compress(FileCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            String outfile = null;
            Throwable error = null;
            try {
                FileWithBitmapResult result = compress();
                outfile = result.outfile;
            } catch (Throwable t) {
                error = t;
            }
            final boolean success = error == null;
            final String path = outfile;
            final Throwable failure = error;
            if (callback != null) {
                main.post(() -> callback.callback(success, path, failure));
            }
        });
    }

    /** On failure both fields of the result are null. */
    public FileWithBitmapResult compressWithReturnBitmapSync() {
        try {
            return compress();
        } catch (Throwable t) {
            return new FileWithBitmapResult();
        }
    }

    private FileWithBitmapResult compress() throws IOException {
        if (source == null || !source.isFile()) {
            throw new IOException("No image file: " + source);
        }
        String sourcePath = source.getAbsolutePath();
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(sourcePath, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("Not a decodable image: " + sourcePath);
        }
        int longSide = Math.max(bounds.outWidth, bounds.outHeight);
        int sample = 1;
        while (longSide / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(sourcePath, decode);
        if (bitmap == null) {
            throw new IOException("Cannot decode " + sourcePath);
        }

        Matrix matrix = new Matrix();
        int decodedLong = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (decodedLong > MAX_SIDE) {
            float scale = MAX_SIDE / (float) decodedLong;
            matrix.postScale(scale, scale);
        }
        int degrees = exifDegrees(sourcePath);
        if (degrees != 0) {
            matrix.postRotate(degrees);
        }
        if (!matrix.isIdentity()) {
            Bitmap transformed = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
            if (transformed != bitmap) {
                bitmap.recycle();
                bitmap = transformed;
            }
        }

        File out = options.outfile != null && !options.outfile.isEmpty() ? new File(options.outfile) : defaultOutfile();
        File parent = out.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Cannot create " + parent);
        }
        int quality = Math.max(0, Math.min(100, options.quality));
        long limitBytes = options.size > 0 ? (long) (options.size * 1024) : 0;
        write(bitmap, quality, out);
        while (limitBytes > 0 && out.length() > limitBytes && quality > MIN_QUALITY) {
            quality = Math.max(MIN_QUALITY, quality - QUALITY_STEP);
            write(bitmap, quality, out);
        }

        FileWithBitmapResult result = new FileWithBitmapResult();
        result.bitmap = bitmap;
        result.outfile = out.getAbsolutePath();
        return result;
    }

    private static void write(Bitmap bitmap, int quality, File out) throws IOException {
        try (OutputStream stream = new FileOutputStream(out)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream)) {
                throw new IOException("Bitmap.compress failed for " + out);
            }
        }
    }

    private static int exifDegrees(String path) {
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    /** <app cache>/tiny/tiny-<uuid>.jpg; the temp directory when no application is reachable. */
    private static File defaultOutfile() {
        File dir = null;
        try {
            Object app = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (app instanceof Context) {
                dir = new File(((Context) app).getCacheDir(), "tiny");
            }
        } catch (ReflectiveOperationException | RuntimeException ignored) {
        }
        if (dir == null) {
            dir = new File(System.getProperty("java.io.tmpdir"), "tiny");
        }
        return new File(dir, "tiny-" + UUID.randomUUID() + ".jpg");
    }
}
