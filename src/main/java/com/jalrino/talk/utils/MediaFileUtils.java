/*
 * Prepares media files. compressImage samples an image down, rotates it upright from EXIF and
 * writes a JPEG into the app cache; createThumbnail writes a 200 by 200 center crop there.
 * saveToGallery copies a checked file into the shared Pictures or Movies collection under a Mina
 * folder. The two ContentValues builders only describe a file already on disk. Cache output is
 * named from a random UUID plus the source file's suffix.
 */
package com.jalrino.talk.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.UUID;

public class MediaFileUtils {
    /**
     * Limits for the power-of-two sampling in compressImage; results are not scaled to fit them
     * exactly.
     */
    private static final int MAX_WIDTH = 480;

    private static final int MAX_HEIGHT = 800;

    private static final int JPEG_QUALITY = 70;

    /**
     * Read once at class initialization, so GlobalContext must supply a context before this class
     * is first used.
     */
    private static final String CACHE_DIR = GlobalContext.getContext().getCacheDir().getAbsolutePath();

    /**
     * 在这里我们先规定压缩前的最大大小为800 x 480，
     * 超过这个值我们就需要来进行相应的压缩
     */
    @Nullable
    public static File compressImage(String filePath){
        // Stays 0 when EXIF can't be read or holds any other orientation, mirrored ones included.
        int rotatedDegree = 0;

        try {
            ExifInterface exifInterface = new ExifInterface(filePath);
            int tag =  exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if(tag == ExifInterface.ORIENTATION_ROTATE_270) rotatedDegree = 270;
            else if( tag == ExifInterface.ORIENTATION_ROTATE_90) rotatedDegree = 90;
            else if( tag == ExifInterface.ORIENTATION_ROTATE_180) rotatedDegree = 180;

        } catch (IOException e) {
            e.printStackTrace();
        }

        
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 只读取图片的宽高，不加载像素
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int fileHeight = options.outHeight;
        int fileWidth = options.outWidth;

        //inSampleSize表示缩略图大小为原始图片大小的几分之一，若该值为3，则取出的缩略图的宽和高都是原始图片的1/3
        int inSampleSize = 1;

        // Example: a photo 3000 wide and 4000 high halves to 1500 by 2000. The loop doubles to 2
        // and then 4, stopping when 2000/4 drops below 800, so the decode is near 750 by 1000.
        // Both halves must stay at or above the limits, so a 300 by 1000 image keeps inSampleSize
        // 1.
        if(fileHeight > MAX_HEIGHT || fileWidth > MAX_WIDTH){
            int halfHeight = fileHeight / 2;
            int halfWidth = fileWidth / 2;

            while ((halfHeight / inSampleSize) >= MAX_HEIGHT && (halfWidth / inSampleSize) >= MAX_WIDTH){
                inSampleSize *= 2;
            }
        }

        options.inJustDecodeBounds = false;
        //这里一定要将其设置回false，因为之前我们将其设置成了true
        //设置为false后相应内存才会加载到内存当中
        options.inSampleSize = inSampleSize;

        //填充Bitmap
        Bitmap bitmap = BitmapFactory.decodeFile(filePath , options);
        // The one null return, for a missing or undecodable file.
        if(bitmap == null) {
            Log.e("ImageUtils", "decode file error " + filePath);
            return null;
        }
        
        Matrix matrix = new Matrix();
        matrix.postRotate( rotatedDegree );

        // Rotating bakes the orientation into the pixels, so the output displays upright without
        // EXIF.
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);

        File cacheDir = new File(CACHE_DIR);

        if(!cacheDir.exists()){
            cacheDir.mkdirs();
        }

            // The name takes the source's suffix, but the bytes are always JPEG at quality 70.
            String path = UUID.randomUUID() + FileIconUtils.getSuffix(filePath);
        File compressFile = new File(cacheDir, path);
        OutputStream outputStream = null;

        try {
            compressFile.createNewFile();
            outputStream = new FileOutputStream(compressFile);
            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, outputStream);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Both bitmaps are recycled whether or not the write succeeded.
                bitmap.recycle();
                rotatedBitmap.recycle();
                if (outputStream != null) outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return compressFile;
    }

    /**
     * Decodes the full image without sampling; ThumbnailUtils then scales and center-crops it to
     * 200 by 200 and, with OPTIONS_RECYCLE_INPUT, recycles the original. Returns null when the
     * source can't be opened, or when decoding fails, since extractThumbnail gives null for a null
     * bitmap.
     */
    public static File createThumbnail(String filePath){
        File cacheDir = new File(CACHE_DIR);
        if(!cacheDir.exists()){
            cacheDir.mkdirs();
        }

            String path = UUID.randomUUID() + FileIconUtils.getSuffix(filePath);
        File thumbFile = null;

        try {
            InputStream inputStream = new FileInputStream(filePath);
            Bitmap originalBitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            Bitmap thumbnailBitmap = ThumbnailUtils.extractThumbnail(originalBitmap, 200, 200, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            if(thumbnailBitmap == null) return null;

            thumbFile = new File(cacheDir, path);
            thumbFile.createNewFile();
            OutputStream outputStream = new FileOutputStream(thumbFile);
            thumbnailBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            thumbFile = null;
        }

        return thumbFile;
    }

    /**
     * Example: sources whose String.hashCode is -42 and 42 both map to "42"; a null or empty
     * source gives "".
     */
    private static String hashToFileName(String source){
        if (TextUtils.isEmpty(source)) return "";
        int hashCode = source.hashCode();

        String hashStr = hashCode + "";
        String fileName = hashStr.replaceAll("-", "");

        return fileName;
    }

    /**
     * One time value fills the taken, modified and added columns. MIME type is fixed to video/mp4,
     * orientation to 0, and DATA to the file's absolute path.
     */
    public static ContentValues buildVideoValues(Context context, File video, long time) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.VideoColumns.TITLE, video.getName());
        values.put(MediaStore.Video.Media.DISPLAY_NAME, video.getName());
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DATE_TAKEN, time);
        values.put(MediaStore.Video.Media.DATE_MODIFIED, time);
        values.put(MediaStore.Video.Media.DATE_ADDED, time);
        values.put(MediaStore.Video.VideoColumns.ORIENTATION, 0);
        values.put(MediaStore.Video.VideoColumns.DATA, video.getAbsolutePath());
        values.put(MediaStore.Video.VideoColumns.SIZE, video.length());
        return values;
    }

    /**
     * Reports failure as false in each of these cases: an empty or missing file, a rejection or
     * exception from MediaValidator, a folder that can't be made, or a failed insert, copy or
     * publish. A row or file created before the failure is deleted again.
     */
    public static boolean saveToGallery(Context context, File file, boolean isImage) {
        if (file == null || !file.isFile() || file.length() == 0) return false;
        try {
            if (!MediaValidator.validate(file, isImage)) return false;
        } catch (IOException | RuntimeException exception) {
            return false;
        }
        ContentResolver resolver = context.getContentResolver();
        Uri destination = null;
        File legacyFile = null;
        try {
            ContentValues values = new ContentValues();
            // The millisecond prefix gives repeated saves of the same file distinct display names.
            String name = System.currentTimeMillis() + "-" + file.getName();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            String mime = URLConnection.guessContentTypeFromName(file.getName());
            // Example: saving "clip.png" as a video guesses image/png, which doesn't match, so
            // video/mp4 is stored; an unknown extension falls back the same way.
            if (mime == null || !mime.startsWith(isImage ? "image/" : "video/")) {
                mime = isImage ? "image/jpeg" : "video/mp4";
            }
            values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
            String type = isImage ? Environment.DIRECTORY_PICTURES : Environment.DIRECTORY_MOVIES;
            // On API 29 and later the row is inserted pending under a relative path, so it stays
            // hidden until the copy finishes. Older releases need the real file path in DATA and
            // the folder created first.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.MediaColumns.IS_PENDING, 1);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, type + "/Mina");
            } else {
                File folder = new File(Environment.getExternalStoragePublicDirectory(type), "Mina");
                if (!folder.isDirectory() && !folder.mkdirs()) return false;
                legacyFile = new File(folder, name);
                values.put(MediaStore.MediaColumns.DATA, legacyFile.getAbsolutePath());
            }
            destination = resolver.insert(isImage
                    ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            if (destination == null) return false;
            // The stream is closed by try-with-resources before the row is published, so the
            // published item already holds all the bytes.
            try (OutputStream output = resolver.openOutputStream(destination)) {
                FileExporter.exportTo(file, output);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.clear();
                values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                // An update touching no rows counts as failure, so the catch below removes the
                // half-written entry.
                if (resolver.update(destination, values, null, null) <= 0)
                    throw new IOException("Album publication failed");
            } else {
                // Before API 29 the row points at a real file in the public folder, so a media
                // scan is requested for that path.
                MediaScannerConnection.scanFile(context,
                        new String[]{legacyFile.getAbsolutePath()}, null, null);
            }
            return true;
        } catch (IOException | RuntimeException exception) {
            if (destination != null) {
                try { resolver.delete(destination, null, null); }
                catch (RuntimeException ignored) {}
            }
            if (legacyFile != null && legacyFile.exists()) legacyFile.delete();
            return false;
        }
    }

    /**
     * Same layout as buildVideoValues, with the MIME type fixed to image/jpeg whatever the file's
     * real format.
     */
    public static ContentValues buildImageValues(Context context, File image, long time) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.TITLE, image.getName());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, image.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_TAKEN, time);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, time);
        values.put(MediaStore.Images.Media.DATE_ADDED, time);
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
        values.put(MediaStore.Images.ImageColumns.DATA, image.getAbsolutePath());
        values.put(MediaStore.Images.ImageColumns.SIZE, image.length());
        return values;
    }

}
