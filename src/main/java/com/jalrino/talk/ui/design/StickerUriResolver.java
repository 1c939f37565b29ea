/*
 * Turns a sticker reference (an http URL or a bare path) into a local location: a bundled asset
 * URL if the asset exists, else an absolute cache-file path, else the input unchanged. The
 * collection name is the parent path segment or, failing that, the file-name prefix before its
 * last underscore; both names must pass a character whitelist before any lookup.
 */
package com.jalrino.talk.ui.design;

import android.content.Context;

import com.jalrino.talk.utils.CacheDirs;

import java.io.File;
import java.io.InputStream;
import java.net.URI;

final class StickerUriResolver {
    private StickerUriResolver() {
    }

    static String resolveStickerUri(Context context, String stickerUri) {
        if (stickerUri == null || stickerUri.isEmpty()) return "";
        String path;
        try {
            if (stickerUri.startsWith("http")) {
                path = new URI(stickerUri).getPath();
            } else {
                path = stickerUri;
            }
        } catch (Exception ignored) {
            return stickerUri;
        }
        String[] parts = path.split("/");
        String fileName = parts.length == 0 ? "" : parts[parts.length - 1];
        String activeCollectionName = parts.length > 1 ? parts[parts.length - 2] : "";
        if (activeCollectionName.isEmpty()) {
            int extensionIndex = fileName.lastIndexOf('.');
            int separatorIndex = fileName.lastIndexOf('_');
            // For "cats_01.png" the underscore (4) precedes the dot (7), giving collection "cats";
            // in "a.b_c" it follows the dot, so no collection is taken and the check below returns
            // the input.
            if (separatorIndex > 0 && (extensionIndex < 0 || separatorIndex < extensionIndex)) {
                activeCollectionName = fileName.substring(0, separatorIndex);
            }
        }
        if (!activeCollectionName.matches("[A-Za-z0-9_-]+") || !fileName.matches("[A-Za-z0-9_.-]+")) {
            return stickerUri;
        }
        String assetPath = "sticker/" + activeCollectionName + "/" + fileName;
        // The stream is opened only to test existence; a missing asset throws, which leads to the
        // cache-directory lookup.
        try (InputStream input = context.getAssets().open(assetPath)) {
            return "file:///android_asset/" + assetPath;
        } catch (Exception ignored) {
            File cachedFile = new File(new File(
                    CacheDirs.getInstance().getRootDir(), activeCollectionName), fileName);
            return cachedFile.isFile() ? cachedFile.getAbsolutePath() : stickerUri;
        }
    }
}
