/*
 * Turns an image picked from a content Uri into a sticker file in the app cache. The input is
 * first copied to a temporary file under a 20 MiB cap, and its first bytes then choose the route.
 * Data starting with "GIF" is passed whole to GifCompressor. Anything else is decoded with
 * BitmapFactory, turned upright from its EXIF orientation, scaled by
 * GifValidator.computeScaledSize and written as PNG. Both routes end in cacheFileByDigest, and
 * every temporary file is deleted on the way out, whether the call succeeds or fails.
 */
package com.jalrino.talk.ui.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public final class StickerImageProcessor {
    /**
     * The cap is checked per buffer before the write, so the temporary file never holds more than
     * this; it also keeps input.length() within int range for the GIF read.
     */
    private static final int MAX_INPUT_BYTES = 20 * 1024 * 1024;

    private StickerImageProcessor() {}

    public static File convertToSticker(Context context, Uri uri) throws IOException {
        // The copy lets the data be read several times, because the header check, bounds decode,
        // EXIF read and full decode each reopen this file.
        File input = File.createTempFile("sticker-input-", ".tmp", context.getCacheDir());
        File output = null;
        try {
            try (InputStream in = context.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(input)) {
                // openInputStream may return null; the check sits inside try-with-resources, which
                // accepts a null resource.
                if (in == null) throw new IOException("无法读取图片");
                byte[] buffer = new byte[8192];
                int read;
                long total = 0;
                while ((read = in.read(buffer)) != -1) {
                    total += read;
                    if (total > MAX_INPUT_BYTES) throw new IOException("请选择20MB以内的图片");
                    out.write(buffer, 0, read);
                }
            }

            byte[] header = new byte[6];
            try (InputStream headerInput = new FileInputStream(input)) {
                if (headerInput.read(header) < 6) throw new IOException("图片无效");
            }
            byte[] fileBytes;
            byte[] gifBytes;
            if (header[0] == 'G' && header[1] == 'I' && header[2] == 'F') {
                fileBytes = new byte[(int) input.length()];
                try (DataInputStream dataInput = new DataInputStream(new FileInputStream(input))) {
                    dataInput.readFully(fileBytes);
                }
                gifBytes = StickerGifProcessor.process(fileBytes);
                output = File.createTempFile("sticker-", ".gif", context.getCacheDir());
                try (OutputStream out = new FileOutputStream(output)) { out.write(gifBytes); }
                return cacheFileByDigest(context, output, ".gif");
            }

            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(input.getPath(), bounds);
            int orientation = ExifInterface.ORIENTATION_NORMAL;
            // A missing or unreadable EXIF block leaves the orientation NORMAL instead of failing
            // the conversion.
            try { orientation = new ExifInterface(input.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL); } catch (IOException ignored) {}
            // EXIF values TRANSPOSE through ROTATE_270 (5 to 8) turn the picture a quarter turn,
            // so the target size uses swapped sides: a 3000×4000 stored image with ROTATE_90 gives
            // computeScaledSize(4000, 3000) = 256×192.
            boolean rotated = orientation >= ExifInterface.ORIENTATION_TRANSPOSE && orientation <= ExifInterface.ORIENTATION_ROTATE_270;
            // If the bounds decode failed, outWidth and outHeight are -1, computeScaledSize throws
            // IllegalArgumentException, and the outer catch reports an invalid format.
            int[] size = GifValidator.computeScaledSize(rotated ? bounds.outHeight : bounds.outWidth, rotated ? bounds.outWidth : bounds.outHeight);
            if ((long) bounds.outWidth * bounds.outHeight > 100_000_000L) throw new IOException("图片尺寸过大");
            BitmapFactory.Options decode = new BitmapFactory.Options();
            // The sample size doubles until the longest stored side divided by it is at most 512,
            // which keeps decode memory small; a 4000-pixel side steps through 4000, 2000, 1000
            // and 500, giving 8.
            decode.inSampleSize = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / decode.inSampleSize > 512) decode.inSampleSize *= 2;
            decode.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap source = BitmapFactory.decodeFile(input.getPath(), decode);
            if (source == null) throw new IOException("无法读取图片");
            Matrix matrix = new Matrix();
            switch (orientation) {
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL: matrix.setScale(-1, 1); break;
                case ExifInterface.ORIENTATION_ROTATE_180: matrix.setRotate(180); break;
                case ExifInterface.ORIENTATION_FLIP_VERTICAL: matrix.setScale(1, -1); break;
                case ExifInterface.ORIENTATION_TRANSPOSE: matrix.setRotate(90); matrix.postScale(-1, 1); break;
                case ExifInterface.ORIENTATION_ROTATE_90: matrix.setRotate(90); break;
                case ExifInterface.ORIENTATION_TRANSVERSE: matrix.setRotate(-90); matrix.postScale(-1, 1); break;
                case ExifInterface.ORIENTATION_ROTATE_270: matrix.setRotate(270); break;
                default: break;
            }
            if (!matrix.isIdentity()) {
                Bitmap rotatedBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
                // createBitmap can return the same object, so the source is recycled only when a
                // new bitmap was made.
                if (rotatedBitmap != source) source.recycle();
                source = rotatedBitmap;
            }
            Bitmap scaled = Bitmap.createScaledBitmap(source, size[0], size[1], true);
            output = File.createTempFile("sticker-", ".png", context.getCacheDir());
            try {
                try (OutputStream out = new FileOutputStream(output)) {
                    if (!scaled.compress(Bitmap.CompressFormat.PNG, 100, out)) throw new IOException("图片压缩失败");
                }
            } finally {
                // createScaledBitmap returns the source itself when the size already matches, and
                // this check keeps it from being recycled twice.
                if (scaled != source) scaled.recycle();
                source.recycle();
            }
            return cacheFileByDigest(context, output, ".png");
        } catch (IllegalArgumentException e) {
            throw new IOException("图片格式无效", e);
        } finally {
            input.delete();
            if (output != null) output.delete();
        }
    }

    /**
     * Renames the file to "sticker-" plus the lowercase hex SHA-256 of its content and the
     * extension, so identical results land on the same name and replace any earlier copy. It then
     * sets the modification time to 1 ms after the epoch; if that fails, the cached file is
     * removed.
     */
    private static File cacheFileByDigest(Context context, File temporary, String extension) throws IOException {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            try (InputStream in = new FileInputStream(temporary)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) digest.update(buffer, 0, read);
            }
            StringBuilder name = new StringBuilder("sticker-");
            // part & 0xff maps the signed byte to 0..255, so -1 prints as ff.
            for (byte part : digest.digest()) name.append(String.format(Locale.ROOT, "%02x", part & 0xff));
            File cached = new File(context.getCacheDir(), name + extension);
            if (cached.exists() && !cached.delete()) throw new IOException("缓存图片失败");
            if (!temporary.renameTo(cached)) throw new IOException("缓存图片失败");
            if (!cached.setLastModified(1L)) { cached.delete(); throw new IOException("缓存图片失败"); }
            return cached;
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        } finally {
            temporary.delete();
        }
    }
}
