// Part of the Glide 4 stand-in (com.github.bumptech.glide:glide): fetches and decodes for loads.
// Remote data is fetched with HttpURLConnection on a worker thread and kept under
// cacheDir/image_manager_disk_cache when the disk cache strategy allows; files, content/resource
// URIs, resource ids, Bitmaps, Drawables and byte arrays are read locally. Bitmaps are decoded
// with BitmapFactory (sampled down to the target size) and passed through the transformations;
// results are kept in a memory LRU cache.
package com.bumptech.glide;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.target.Target;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class Engine {
    static final int TYPE_DRAWABLE = 0;
    static final int TYPE_BITMAP = 1;
    static final int TYPE_FILE = 2;

    static final Handler MAIN = new Handler(Looper.getMainLooper());

    static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4, new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "glide-source-thread-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Glide sizes its memory cache with MemorySizeCalculator from the screen size and the app's
     * memory class, while this stub uses an eighth of the VM's maximum heap, counted in Bitmap
     * bytes.
     */
    static final LruCache<String, Bitmap> MEMORY = new LruCache<String, Bitmap>(
            (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    private static final String DISK_CACHE_DIR = "image_manager_disk_cache";

    static final class Result {
        final Object resource;
        final DataSource dataSource;

        Result(Object resource, DataSource dataSource) {
            this.resource = resource;
            this.dataSource = dataSource;
        }
    }

    private Engine() {
    }

    static File diskCacheDir(Context context) {
        return new File(context.getCacheDir(), DISK_CACHE_DIR);
    }

    static void clearDiskCache(Context context) {
        File[] files = diskCacheDir(context).listFiles();
        if (files == null) return;
        for (File file : files) {
            file.delete();
        }
    }

    /** Memory cache key, or null when the load is not kept in memory. */
    static String memoryKey(Object model, int type, int width, int height, List<Transformation<Bitmap>> transformations) {
        if (type == TYPE_FILE || model == null) return null;
        if (!(model instanceof String || model instanceof Uri || model instanceof File
                || model instanceof Integer)) {
            return null;
        }
        StringBuilder key = new StringBuilder();
        key.append(type).append('|').append(model.getClass().getName()).append(':').append(model)
                .append('|').append(width).append('x').append(height);
        if (!transformations.isEmpty()) {
            try {
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                for (Transformation<Bitmap> transformation : transformations) {
                    transformation.updateDiskCacheKey(digest);
                }
                key.append('|').append(hex(digest.digest()));
            } catch (Exception e) {
                return null;
            }
        }
        return key.toString();
    }

    /** Loads on the calling (worker) thread. */
    static Result load(Context context, Object model, int type, int width, int height,
                       List<Transformation<Bitmap>> transformations, boolean dataCacheable, int timeoutMs)
            throws GlideException {
        try {
            Object source = resolve(model);
            if (type == TYPE_FILE) {
                if (source instanceof File) return new Result(source, DataSource.LOCAL);
                if (source instanceof URL) {
                    File cached = cacheFile(context, source.toString());
                    if (cached.isFile()) return new Result(cached, DataSource.DATA_DISK_CACHE);
                    byte[] data = download((URL) source, timeoutMs);
                    writeCache(cached, data);
                    return new Result(cached, DataSource.REMOTE);
                }
                throw new GlideException("Failed to load resource as a file from " + model);
            }

            DataSource dataSource = DataSource.LOCAL;
            Bitmap bitmap = null;
            Drawable drawable = null;
            if (source instanceof Bitmap) {
                bitmap = (Bitmap) source;
            } else if (source instanceof Drawable) {
                drawable = (Drawable) source;
            } else if (source instanceof Integer) {
                int id = (Integer) source;
                byte[] data;
                try (InputStream in = context.getResources().openRawResource(id)) {
                    data = readAll(in);
                } catch (Exception notABitmapFile) {
                    data = null;
                }
                bitmap = data == null ? null : decode(context, data, width, height);
                if (bitmap == null) drawable = context.getDrawable(id);
            } else {
                byte[] data;
                if (source instanceof byte[]) {
                    data = (byte[]) source;
                } else if (source instanceof File) {
                    try (InputStream in = new FileInputStream((File) source)) {
                        data = readAll(in);
                    }
                } else if (source instanceof Uri) {
                    ContentResolver resolver = context.getContentResolver();
                    try (InputStream in = resolver.openInputStream((Uri) source)) {
                        if (in == null) throw new IOException("No stream for " + source);
                        data = readAll(in);
                    }
                } else {
                    URL url = (URL) source;
                    File cached = cacheFile(context, url.toString());
                    if (dataCacheable && cached.isFile()) {
                        try (InputStream in = new FileInputStream(cached)) {
                            data = readAll(in);
                        }
                        dataSource = DataSource.DATA_DISK_CACHE;
                    } else {
                        data = download(url, timeoutMs);
                        if (dataCacheable) writeCache(cached, data);
                        dataSource = DataSource.REMOTE;
                    }
                }
                bitmap = decode(context, data, width, height);
            }

            if (drawable != null) {
                if (type == TYPE_DRAWABLE && transformations.isEmpty()) {
                    return new Result(drawable, dataSource);
                }
                bitmap = render(drawable, width, height);
            }
            if (bitmap == null) throw new GlideException("Failed to decode image from " + model);
            for (Transformation<Bitmap> transformation : transformations) {
                bitmap = transformation.transform(context, bitmap, width, height);
            }
            return new Result(bitmap, dataSource);
        } catch (GlideException e) {
            throw e;
        } catch (Exception | OutOfMemoryError e) {
            throw new GlideException("Failed to load resource", e);
        }
    }

    /** The model as a Bitmap, Drawable, byte[], resource id, File, content Uri or remote URL. */
    private static Object resolve(Object model) throws Exception {
        if (model instanceof Bitmap || model instanceof Drawable || model instanceof byte[]
                || model instanceof Integer || model instanceof File) {
            return model;
        }
        Uri uri;
        if (model instanceof Uri) {
            uri = (Uri) model;
        } else if (model instanceof String) {
            String text = (String) model;
            if (text.isEmpty()) throw new GlideException("Empty model");
            if (text.startsWith("/")) return new File(text);
            uri = Uri.parse(text);
            if (uri.getScheme() == null) return new File(text);
        } else {
            throw new GlideException("Failed to find any ModelLoaders registered for model class: "
                    + model.getClass());
        }
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return new URL(uri.toString());
        }
        if ("file".equalsIgnoreCase(scheme)) return new File(uri.getPath());
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)
                || ContentResolver.SCHEME_ANDROID_RESOURCE.equals(scheme)) {
            return uri;
        }
        throw new GlideException("Failed to find any ModelLoaders registered for model: " + model);
    }

    private static byte[] download(URL url, int timeoutMs) throws IOException, GlideException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(timeoutMs);
        connection.setReadTimeout(timeoutMs);
        connection.setUseCaches(false);
        connection.setDoInput(true);
        try {
            int status = connection.getResponseCode();
            // Any status outside 2xx fails here, including a redirect that HttpURLConnection does
            // not follow itself (such as http to https), whereas Glide's HttpUrlFetcher follows up
            // to five redirects itself.
            if (status / 100 != 2) {
                throw new GlideException("Http request failed, status code: " + status);
            }
            try (InputStream in = connection.getInputStream()) {
                return readAll(in);
            }
        } finally {
            connection.disconnect();
        }
    }

    private static File cacheFile(Context context, String url) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        return new File(diskCacheDir(context), hex(digest.digest(url.getBytes("UTF-8"))) + ".0");
    }

    private static void writeCache(File file, byte[] data) {
        File dir = file.getParentFile();
        if (dir != null) dir.mkdirs();
        File temp = new File(file.getPath() + ".tmp");
        try (FileOutputStream out = new FileOutputStream(temp)) {
            out.write(data);
        } catch (IOException e) {
            temp.delete();
            return;
        }
        if (!temp.renameTo(file)) temp.delete();
    }

    private static Bitmap decode(Context context, byte[] data, int width, int height) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        int targetWidth = width;
        int targetHeight = height;
        // If either side is SIZE_ORIGINAL, this stub samples down to a square of the display's
        // larger side (2400x2400 on a 1080x2400 screen), whereas Glide decodes SIZE_ORIGINAL loads
        // at the image's own size.
        if (targetWidth == Target.SIZE_ORIGINAL || targetHeight == Target.SIZE_ORIGINAL) {
            // No known size: keep the image no larger than the display.
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            targetWidth = Math.max(metrics.widthPixels, metrics.heightPixels);
            targetHeight = targetWidth;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        if (bounds.outWidth > 0 && bounds.outHeight > 0 && targetWidth > 0 && targetHeight > 0) {
            // This stub only does power-of-two sampling: a 1000x800 image for a 300x300 target
            // stops at inSampleSize 2 (1000/4 = 250 < 300) and decodes to 500x400, whereas Glide's
            // Downsampler goes on to scale toward the target by its downsample strategy.
            while (bounds.outWidth / (options.inSampleSize * 2) >= targetWidth
                    && bounds.outHeight / (options.inSampleSize * 2) >= targetHeight) {
                options.inSampleSize *= 2;
            }
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    private static Bitmap render(Drawable drawable, int width, int height) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = width != Target.SIZE_ORIGINAL ? width : drawable.getIntrinsicWidth();
        int h = height != Target.SIZE_ORIGINAL ? height : drawable.getIntrinsicHeight();
        if (w <= 0 || h <= 0) return null;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Drawable copy = drawable.getConstantState() != null
                ? drawable.getConstantState().newDrawable().mutate() : drawable;
        copy.setBounds(0, 0, w, h);
        copy.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[16 * 1024];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
