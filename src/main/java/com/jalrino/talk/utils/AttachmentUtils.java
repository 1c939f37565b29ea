/*
 * Static helpers for showing chat attachments. They size message bubbles from the screen width and
 * read a file size from attachment JSON or the local file. They also build a localized "type · EXT
 * · size" caption and pick a MIME type from the file extension.
 */
package com.jalrino.talk.utils;

import android.content.Context;
import android.webkit.MimeTypeMap;

import com.jalrino.talk.R;

import java.io.File;
import java.util.Locale;

import org.json.JSONObject;

public final class AttachmentUtils {
    private AttachmentUtils() {
    }

    /**
     * The width is the screen width minus 112dp, clamped to 120–280dp, then converted to pixels.
     * With a 360dp screen at density 3 that gives 248dp, or 744px. A 200dp screen gives 88dp,
     * raised to 120dp, or 360px.
     */
    public static int getBubbleMaxWidth(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        int screenPx = context.getResources().getConfiguration().screenWidthDp - 112;
        int widthDp = Math.min(280, Math.max(120, screenPx));
        return Math.round(widthDp * density);
    }

    /**
     * A stored non-negative fileSize is used first, then the length of an existing local file. The
     * method returns -1 when neither is available.
     */
    public static long getFileSize(JSONObject attachment) {
        long storedSize = attachment.optLong("fileSize", -1);
        if (storedSize >= 0) {
            return storedSize;
        }
        String localPath = attachment.optString("localPath");
        if (!localPath.isEmpty()) {
            File localFile = new File(localPath);
            if (localFile.isFile()) {
                return localFile.length();
            }
        }
        return -1;
    }

    public static String describeAttachment(Context context, String fileName, long size) {
        String[] typeNames = context.getResources().getStringArray(R.array.chat_attachment_types);
        String extension = ChatAttachmentInfo.extension(fileName).toUpperCase(Locale.ROOT);
        // The string array is indexed by the enum ordinal, so its entries must follow the enum's
        // declaration order.
        String type = typeNames[ChatAttachmentInfo.typeOf(fileName).ordinal()];
        // With an empty extension only the type name is shown.
        String description = extension.isEmpty() ? type : type + " " + "\u00b7" + " " + extension;
        String formattedSize = ChatAttachmentInfo.formatSize(size);
        // An empty formatted size is replaced by the localized unknown-size text.
        return description + " " + "\u00b7" + " " + (formattedSize.isEmpty()
                ? context.getString(R.string.chat_size_unknown)
                : formattedSize);
    }

    public static String getMimeType(String fileName) {
        String extension = ChatAttachmentInfo.extension(fileName);
        // These overrides are checked before MimeTypeMap, with case-sensitive comparisons against
        // the extension as getExtension returns it.
        if ("apk".equals(extension)) {
            return "application/vnd.android.package-archive";
        }
        if ("tar.gz".equals(extension) || "tgz".equals(extension)) {
            return "application/gzip";
        }
        if ("7z".equals(extension)) {
            return "application/x-7z-compressed";
        }
        if ("rar".equals(extension)) {
            return "application/vnd.rar";
        }
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        // Extensions MimeTypeMap does not know fall back to application/octet-stream.
        return mimeType == null ? "application/octet-stream" : mimeType;
    }
}
