/*
 * Turns a picker result into local file paths. getPhotos gathers the result's URIs, caps them at
 * the count stored by the last PickImageHelper.pickImage call, and passes each one to toLocalFile.
 * toLocalFile returns file paths as they are, unless isInPrivateDir places them in the app's data
 * directory, and copies content URIs into the cache. Because the cap is static state set by
 * pickImage, getPhotos should read the result of that same pick.
 */
package com.netease.nim.uikit.common.media.picker.model;

import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.common.media.picker.PickImageHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the result of PickImageHelper's picker. Every chosen image becomes a local file: file
 * URIs outside the app's own data directory are used as they are, content URIs are copied into
 * the cache's "picker" directory. No more than the requested number of images is returned.
 */
public class PickerContract {

    /**
     * Never returns null: a null intent gives an empty list. URIs that cannot become local files
     * are skipped and use up no slot, so with max 3 and five URIs where the second fails, the
     * first, third and fourth are kept.
     */
    public static List<PhotoInfo> getPhotos(Intent data) {
        List<PhotoInfo> photos = new ArrayList<>();
        if (data == null) {
            return photos;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                if (clip.getItemAt(i).getUri() != null) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            }
        }
        // Single-image results carry the URI in getData. It is read only when the clip data gave
        // none, so a result that sets both does not add the same image twice.
        if (uris.isEmpty() && data.getData() != null) {
            uris.add(data.getData());
        }
        // This static value comes from the most recent pickImage call, so a result from an older
        // request is capped by the newer one's limit.
        int max = PickImageHelper.getRequestedMaxCount();
        Context context = NimUIKit.getContext();
        for (Uri uri : uris) {
            if (photos.size() >= max) {
                break;
            }
            String path = toLocalFile(context, uri);
            if (path != null) {
                photos.add(new PhotoInfo(path));
            }
        }
        return photos;
    }

    /**
     * Returns an absolute path, or null when the image cannot be used.
     */
    private static String toLocalFile(Context context, Uri uri) {
        // A URI with no scheme is handled like a file URI, as a plain path.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            String path = uri.getPath();
            // Paths inside the app's own data directory are not returned. A null context rejects
            // the path too, because the check needs it.
            if (path == null || context == null || isInPrivateDir(context, path)) {
                return null;
            }
            return path;
        }
        if (context == null) {
            return null;
        }
        File dir = new File(context.getCacheDir(), "picker");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        // nanoTime gives each copy a distinct name. The .jpg suffix is fixed, whatever the source
        // type is.
        File target = new File(dir, "pick_" + System.nanoTime() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(target)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return target.getAbsolutePath();
        } catch (Exception e) {
            target.delete();
            return null;
        }
    }

    private static boolean isInPrivateDir(Context context, String path) {
        try {
            // Canonical paths resolve ".." and symbolic links, so a path is judged by where it
            // really points.
            String file = new File(path).getCanonicalPath();
            String dataDir = new File(context.getApplicationInfo().dataDir).getCanonicalPath();
            // Appending the separator stops a sibling from matching the prefix: with dataDir
            // "/data/data/app", "/data/data/app2/f" is not inside it.
            return file.equals(dataDir) || file.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            // A path whose canonical form cannot be resolved counts as private and is rejected.
            return true;
        }
    }
}
