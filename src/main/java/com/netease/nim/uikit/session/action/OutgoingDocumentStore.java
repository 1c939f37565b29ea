/*
 * Copies documents picked by the user into private cache storage, each in its own randomly named
 * directory so that equal names never collide. copyDocument resolves an optional display name
 * through the content resolver, opens the content stream and hands both to copy. copy cleans the
 * name, streams the bytes with an optional size limit, and removes any partial output when it
 * fails. The two-argument overloads pass Long.MAX_VALUE, which in practice means no limit.
 */
package com.netease.nim.uikit.session.action;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Copies user-selected documents into app-private cache storage.
 */
final class OutgoingDocumentStore {

    private OutgoingDocumentStore() {
    }

    static File copy(InputStream input, File directory, String displayName) throws IOException {
        return copy(input, directory, displayName, Long.MAX_VALUE);
    }

    /** Copies the stream into a fresh directory, failing once more than maxBytes are read. */
    static File copy(InputStream input, File directory, String displayName,
            long maxBytes) throws IOException {
        // Backslashes become slashes and only the part after the last slash is kept. Control
        // characters become "_" and the result is trimmed. For example, "a\\b/report.pdf" becomes
        // "report.pdf", while "x/.." becomes ".." and then "file", so the name cannot leave
        // uniqueDir.
        String safeName = displayName == null ? "file" : displayName.replace('\\', '/');
        safeName = safeName.substring(safeName.lastIndexOf('/') + 1)
                .replaceAll("[\\p{Cntrl}]", "_")
                .trim();
        if (safeName.isEmpty() || ".".equals(safeName) || "..".equals(safeName)) {
            safeName = "file";
        }
        File uniqueDir = new File(directory, UUID.randomUUID().toString());
        // The try-with-resources below has not taken ownership of input yet, so it is closed here
        // by hand before the error.
        if (!uniqueDir.mkdirs()) {
            input.close();
            throw new IOException("Cannot create outgoing document directory");
        }
        File target = new File(uniqueDir, safeName);
        boolean success = false;
        try (InputStream source = input;
                OutputStream output = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            long copied = 0;
            int read;
            // The total is checked before each write, so no more than maxBytes reach the file.
            // With maxBytes 20971520, a stream that reaches 20971521 bytes fails on the chunk that
            // crosses the limit.
            while ((read = source.read(buffer)) != -1) {
                copied += read;
                if (copied > maxBytes) {
                    throw new IOException("\u6587\u4ef6\u6700\u591a 20 MB");
                }
                output.write(buffer, 0, read);
            }
            success = true;
            return target;
        } finally {
            // On any failure, including the size limit, the partial file is deleted first so that
            // the now-empty UUID directory can also be deleted.
            if (!success) {
                target.delete();
                uniqueDir.delete();
            }
        }
    }

    static File copyDocument(Context context, Uri source) throws IOException {
        return copyDocument(context, source, Long.MAX_VALUE);
    }

    static File copyDocument(Context context, Uri source, long maxBytes) throws IOException {
        ContentResolver resolver = context.getContentResolver();
        String displayName = null;
        try (Cursor cursor = resolver.query(source,
                new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            // A null cursor, an empty cursor or a missing column all leave displayName null, which
            // copy turns into "file".
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (column >= 0) displayName = cursor.getString(column);
            }
        } catch (RuntimeException ignored) {
            // The display name is optional; a default name is used without it.
        }
        InputStream input = resolver.openInputStream(source);
        // openInputStream can return null, and this is reported as an IOException, just like a
        // failed copy.
        if (input == null) {
            throw new IOException("Cannot open selected document");
        }
        return copy(input, new File(context.getCacheDir(), "outgoing-documents"),
                displayName, maxBytes);
    }
}
