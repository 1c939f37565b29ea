/*
 * Turns a sticker reference into something the UI can load, trying locations in a fixed order. It
 * reduces an http value to its URI path, then takes the last segment as the file name and the
 * segment before it as the sticker directory. A bare name gets the directory from the text before
 * its last underscore. Only when both parts pass a character check does it probe the APK assets,
 * then the download root from StickerDownloadManager. Every failure returns desc unchanged.
 */
package com.jalrino.talk.ui.design;

import android.content.Context;

import com.jalrino.talk.utils.StickerDownloadManager;

import java.io.File;
import java.io.InputStream;
import java.net.URI;

/**
 * Resolves a sticker reference ({@code dir/file} path, {@code dir_file} name or {@code http(s)} URL)
 * to a bundled asset under {@code sticker/dir/file}, a downloaded file under the sticker root
 * directory, or the original value.
 */
public final class StickerResolver {

    private StickerResolver() {
    }

    /**
     * @param context application or activity context
     * @param desc    sticker reference, URL or path
     * @return asset URL, local file path, or {@code desc} itself; empty for null or empty input
     */
    public static String resolveStickerUrl(Context context, String desc) {
        if (desc == null || desc.isEmpty()) {
            return "";
        }
        String name;
        try {
            if (desc.startsWith("http")) {
                URI u = new URI(desc);
                name = u.getPath();
            } else {
                name = desc;
            }
        } catch (Exception e) {
            // A malformed URL (URISyntaxException) is handed back untouched rather than probed.
            return desc;
        }

        String[] parts = name.split("/");
        // Splitting "/" yields an empty array, so the length guard keeps this from indexing past
        // the array.
        String fileName = parts.length == 0 ? "" : parts[parts.length - 1];
        String sticker = "";
        if (parts.length > 1) {
            sticker = parts[parts.length - 2];
        }
        // For "cat_01.png" the last underscore is at 3 and the dot at 6, giving sticker "cat". An
        // underscore after the dot, or at index 0, leaves the name empty.
        if (sticker.isEmpty()) {
            int dot = fileName.lastIndexOf('.');
            int underscore = fileName.lastIndexOf('_');
            if (underscore > 0 && (dot < 0 || underscore < dot)) {
                sticker = fileName.substring(0, underscore);
            }
        }
        // An empty sticker fails the "+" pattern, so unrecognised references fall back to desc
        // here.
        if (!sticker.matches("[A-Za-z0-9_-]+") || !fileName.matches("[A-Za-z0-9_.-]+")) {
            return desc;
        }

        String assetPath = "sticker/" + sticker + "/" + fileName;
        // Opening the asset only tests that it exists. Try-with-resources closes the stream, and
        // any exception counts as "not bundled".
        try (InputStream stream = context.getAssets().open(assetPath)) {
            return "file:///android_asset/" + assetPath;
        } catch (Exception ignored) {
        }
        File downloaded = new File(new File(
                StickerDownloadManager.getInstance().getRootDir(), sticker), fileName);
        return downloaded.isFile() ? downloaded.getAbsolutePath() : desc;
    }
}
