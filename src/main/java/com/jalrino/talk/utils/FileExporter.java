/*
 * Copies a media file into a stream supplied by the caller and checks the number of bytes copied
 * against the file length taken before reading. The input is closed here, but the output is only
 * flushed, so the caller keeps ownership of it.
 */
package com.jalrino.talk.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class FileExporter {
    private FileExporter() {}

    public static void exportTo(File source, OutputStream output) throws IOException {
        if (source == null || !source.isFile() || source.length() == 0L) {
            throw new IOException("Media file is missing or empty");
        }
        if (output == null) {
            throw new IOException("Album output is unavailable");
        }
        long expectedLength = source.length();
        long copied = 0L;
        try (FileInputStream input = new FileInputStream(source)) {
            byte[] buffer = new byte[8 * 1024];
            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
                copied += read;
            }
            // On a mismatch some bytes are already written and no flush happens.
            if (copied != expectedLength) {
                throw new IOException("Media file changed during export");
            }
            output.flush();
        }
    }
}
