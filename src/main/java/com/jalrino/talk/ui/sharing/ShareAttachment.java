/*
 * Turns a message's JSON payload into a description of a shareable attachment, and only for
 * message types 3, 5 and 6. parseWithLocalPath reads the local and remote paths and keeps the
 * remote path only if it is an absolute http or https URI with a host. It then derives a
 * single-segment file name and a MIME type, and returns null on any parse or URI failure.
 * isInsideAny separately confirms that a readable, non-empty file resolves beneath one of several
 * root directories.
 */
package com.jalrino.talk.ui.sharing;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URLConnection;
import java.util.Locale;

public final class ShareAttachment {
    public final String localPath;
    public final String remotePath;
    public final String fileName;
    public final String mimeType;

    private ShareAttachment(String localPath, String remotePath, String fileName, String mimeType) {
        this.localPath = localPath;
        this.remotePath = remotePath;
        this.fileName = fileName;
        this.mimeType = mimeType;
    }

    /**
     * Because localPath is never read here, a result exists only when the payload has an
     * acceptable remote path.
     */
    public static ShareAttachment parse(int msgType, String json) {
        return parseWithLocalPath(msgType, json, false);
    }

    public static ShareAttachment parseWithLocalPath(int msgType, String json, boolean allowLocalPath) {
        if (msgType != 3 && msgType != 5 && msgType != 6) {
            return null;
        }
        try {
            // A payload that is not a JSON object throws, and the catch below turns that into
            // null.
            JsonObject obj = new JsonParser().parse(json).getAsJsonObject();
            String localPath = allowLocalPath ? getStringOrEmpty(obj, "localPath") : "";
            String remotePath = getStringOrEmpty(obj, "remotePath");
            URI uri = remotePath.isEmpty() ? null : new URI(remotePath);
            // Only plain http(s) links with a host and without embedded credentials are accepted
            if (uri != null && (!"https".equalsIgnoreCase(uri.getScheme())
                    && !"http".equalsIgnoreCase(uri.getScheme()) || uri.getHost() == null || uri.getUserInfo() != null)) {
                remotePath = "";
            }
            if (localPath.isEmpty() && remotePath.isEmpty()) {
                return null;
            }

            String fileName = getStringOrEmpty(obj, "fileName");
            if (fileName.isEmpty() && !remotePath.isEmpty()) {
                fileName = uri.getPath();
            }
            if (fileName.isEmpty()) {
                fileName = localPath;
            }
            // Backslashes are unified first so Windows-style paths split too, e.g.
            // "C:\dir\pic.png" becomes "C:/dir/pic.png" and then "pic.png"; control characters
            // then become underscores.
            fileName = fileName.replace('\\', '/');
            fileName = fileName.substring(fileName.lastIndexOf('/') + 1)
                    .replaceAll("[\\p{Cntrl}]", "_");
            if (fileName.isEmpty() || fileName.equals(".") || fileName.equals("..")) {
                fileName = "Mina附件";
            }
            // Long names are cut to 100 characters and keep a short extension, e.g. a
            // 130-character name with ".jpeg" at index 125 has 130-125=5<16, so it becomes 100
            // characters plus ".jpeg".
            if (fileName.length() > 120) {
                int dot = fileName.lastIndexOf('.');
                String extension = dot > 0 && fileName.length() - dot < 16
                        ? fileName.substring(dot) : "";
                fileName = fileName.substring(0, 100) + extension;
            }

            // guessContentTypeFromName may return null or miss these types, so mp4 and webp are
            // pinned explicitly afterwards.
            String mimeType = URLConnection.guessContentTypeFromName(
                    fileName.toLowerCase(Locale.ROOT));
            if (fileName.toLowerCase(Locale.ROOT).endsWith(".mp4")) {
                mimeType = "video/mp4";
            }
            if (fileName.toLowerCase(Locale.ROOT).endsWith(".webp")) {
                mimeType = "image/webp";
            }
            // Type 3 forces an image family and type 6 a video family; type 5 keeps the guess and
            // otherwise falls back to PDF or octet-stream by extension.
            if (msgType == 3 && (mimeType == null || !mimeType.startsWith("image/"))) {
                mimeType = "image/*";
            }
            if (msgType == 6 && (mimeType == null || !mimeType.startsWith("video/"))) {
                mimeType = "video/*";
            }
            if (mimeType == null) {
                mimeType = fileName.toLowerCase(Locale.ROOT).endsWith(".pdf")
                        ? "application/pdf" : "application/octet-stream";
            }
            return new ShareAttachment(localPath, remotePath, fileName, mimeType);
        } catch (Exception e) {
            return null;
        }
    }

    private static String getStringOrEmpty(JsonObject obj, String name) {
        return obj.has(name) && obj.get(name).isJsonPrimitive() ? obj.get(name).getAsString() : "";
    }

    /**
     * Missing, unreadable or empty files are rejected before any path work, and an IOException
     * while resolving also yields false.
     */
    public static boolean isInsideAny(File file, File... roots) {
        if (file == null || !file.isFile() || !file.canRead() || file.length() == 0) {
            return false;
        }
        try {
            String filePath = file.getCanonicalPath();
            for (File root : roots) {
                // Canonical paths resolve ".." and symlinks; the appended separator stops
                // "/data/app2" from matching root "/data/app" and excludes the root itself.
                if (root != null
                        && filePath.startsWith(root.getCanonicalPath() + File.separator)) {
                    return true;
                }
            }
        } catch (IOException ignored) {
            return false;
        }
        return false;
    }
}
