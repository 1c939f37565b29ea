/*
 * Saves a bitmap as a PNG into an app subfolder under the shared Pictures album by giving
 * ImageSaver a MediaStore-backed target. On Android Q and later, the row is inserted with a
 * relative path and marked pending, then made visible in publish. Older versions create the folder
 * and store an absolute file path in the DATA column instead.
 */
package com.jalrino.talk.ui.sharing;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public final class ShareCardExporter {
    private ShareCardExporter() {
    }

    public static Uri saveToGallery(Context context, Bitmap bitmap) throws IOException {
        // The bitmap is checked before any MediaStore row exists, so a bad input never leaves an
        // empty entry behind.
        if (bitmap == null || bitmap.isRecycled()) {
            throw new IOException("Share card unavailable");
        }
        ContentResolver resolver = context.getApplicationContext().getContentResolver();
        return ImageSaver.writeImage(new ImageSaver.ImageTarget<Uri>() {
            @Override
            public Uri create(String fileName) throws IOException {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
                values.put(MediaStore.Images.Media.TITLE, fileName);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    values.put(MediaStore.Images.Media.RELATIVE_PATH,
                            Environment.DIRECTORY_PICTURES + "/Mina");
                    // IS_PENDING 1 keeps the item hidden from other apps until publish resets it
                    // to 0.
                    values.put(MediaStore.Images.Media.IS_PENDING, 1);
                } else {
                    File legacyDir = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), "Mina");
                    // The second isDirectory check covers the folder appearing between the first
                    // check and a failed mkdirs.
                    if (!legacyDir.isDirectory() && !legacyDir.mkdirs() && !legacyDir.isDirectory()) {
                        throw new IOException("Album directory unavailable");
                    }
                    values.put(MediaStore.Images.Media.DATA,
                            new File(legacyDir, fileName).getAbsolutePath());
                }
                // insert may return null, which ImageSaver reports as an IOException.
                return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }

            @Override
            public OutputStream openStream(Uri image) throws IOException {
                return resolver.openOutputStream(image);
            }

            @Override
            public void publish(Uri image) throws IOException {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ContentValues ready = new ContentValues();
                    ready.put(MediaStore.Images.Media.IS_PENDING, 0);
                    // Exactly one row must change. Otherwise the IOException leads ImageSaver to
                    // delete the entry.
                    if (resolver.update(image, ready, null, null) != 1) {
                        throw new IOException("Image was not published");
                    }
                }
            }

            @Override
            public void discard(Uri image) {
                resolver.delete(image, null, null);
            }
        }, output -> bitmap.compress(Bitmap.CompressFormat.PNG, 100, output));
    }
}
