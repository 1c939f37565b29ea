/*
 * Copies a non-empty regular file into a stream supplied by the caller, 8 KB at a time. It throws
 * IOException when the source is missing or empty, when the stream is null, or when the number of
 * bytes read differs from the file length measured before copying. Only the input stream is closed
 * here; the destination is flushed but left open for the caller.
 */
package com.jalrino.talk.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class MediaFileExporter {

    private MediaFileExporter() {
    }

    public static void exportTo(File source, OutputStream destination)
            throws IOException {
        if (source == null || !source.isFile() || source.length() == 0L) {
            throw new IOException("Media file is missing or empty");
        }
        if (destination == null) {
            throw new IOException("Album output is unavailable");
        }
        long expectedBytes = source.length();
        long copiedBytes = 0L;
        try (FileInputStream input = new FileInputStream(source)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) != -1) {
                destination.write(buffer, 0, count);
                copiedBytes += count;
            }
            if (copiedBytes != expectedBytes) {
                throw new IOException("Media file changed during export");
            }
            destination.flush();
        }
    }
}
