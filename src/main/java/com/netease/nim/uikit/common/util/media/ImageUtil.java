package com.netease.nim.uikit.common.util.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.common.util.string.HexDump;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Locale;

/**
 * Image preparation for sending: a scaled copy for upload and a small thumbnail beside it.
 */
public class ImageUtil {

    /** Longest edge of an image that is sent without its original. */
    private static final int MAX_SEND_EDGE = 1280;
    /** Longest edge of a thumbnail. */
    private static final int MAX_THUMB_EDGE = 350;

    /**
     * Decodes the image, scales it so its longest edge is at most 1280 px, and writes it into the
     * cache directory under the MD5 of the written bytes plus the given extension. PNG and WEBP
     * keep their format; everything else is written as JPEG. Returns null when the file cannot be
     * decoded.
     */
    public static File getScaledImageFileWithMD5New(File imageFile, String extension) throws IOException {
        if (imageFile == null || !imageFile.isFile()) {
            return null;
        }
        Bitmap bitmap = decodeScaled(imageFile, MAX_SEND_EDGE);
        if (bitmap == null) {
            return null;
        }
        String ext = extension == null ? "" : extension.toLowerCase(Locale.ROOT);
        Bitmap.CompressFormat format;
        if ("png".equals(ext)) {
            format = Bitmap.CompressFormat.PNG;
        } else if ("webp".equals(ext)) {
            format = Bitmap.CompressFormat.WEBP;
        } else {
            format = Bitmap.CompressFormat.JPEG;
            ext = "jpg";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, 80, out);
        bitmap.recycle();
        byte[] bytes = out.toByteArray();
        File dir = new File(cacheRoot(null), "image");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File target = new File(dir, md5(bytes) + "." + ext);
        try (FileOutputStream fos = new FileOutputStream(target)) {
            fos.write(bytes);
        }
        return target;
    }

    /**
     * Writes a JPEG thumbnail (longest edge 350 px) of the image into the cache's thumb
     * directory, named by the MD5 of the image's path. Returns the thumbnail, or null when the
     * image cannot be decoded or written.
     */
    public static File makeThumbnail(Context context, File imageFile) {
        if (imageFile == null || !imageFile.isFile()) {
            return null;
        }
        Bitmap bitmap = decodeScaled(imageFile, MAX_THUMB_EDGE);
        if (bitmap == null) {
            return null;
        }
        File dir = new File(cacheRoot(context), "thumb");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            bitmap.recycle();
            return null;
        }
        File thumb = new File(dir, md5(imageFile.getAbsolutePath().getBytes()));
        try (FileOutputStream fos = new FileOutputStream(thumb)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
            return thumb;
        } catch (IOException e) {
            return null;
        } finally {
            bitmap.recycle();
        }
    }

    private static Bitmap decodeScaled(File file, int maxEdge) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= maxEdge) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap decoded = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (decoded == null) {
            return null;
        }
        int longest = Math.max(decoded.getWidth(), decoded.getHeight());
        if (longest <= maxEdge) {
            return decoded;
        }
        float scale = maxEdge / (float) longest;
        Bitmap scaled = Bitmap.createScaledBitmap(decoded,
                Math.max(1, Math.round(decoded.getWidth() * scale)),
                Math.max(1, Math.round(decoded.getHeight() * scale)), true);
        if (scaled != decoded) {
            decoded.recycle();
        }
        return scaled;
    }

    private static File cacheRoot(Context context) {
        Context ctx = context != null ? context : NimUIKit.getContext();
        if (ctx != null) {
            return ctx.getCacheDir();
        }
        return new File(System.getProperty("java.io.tmpdir"));
    }

    private static String md5(byte[] data) {
        try {
            return HexDump.toHex(MessageDigest.getInstance("MD5").digest(data));
        } catch (Exception e) {
            return String.valueOf(System.nanoTime());
        }
    }
}
