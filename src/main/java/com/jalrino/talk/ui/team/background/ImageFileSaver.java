/*
 * Copies an image stream into a file and closes both streams. If the copy fails or yields no
 * bytes, it deletes the file so that no partial or empty file is left behind.
 */
package com.jalrino.talk.ui.team.background;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ImageFileSaver {
    private ImageFileSaver() {
    }

    /**
     * FileOutputStream creates the file before the checks run, so a null input or an empty stream
     * still leaves a file, which the catch removes. A null resource is skipped when
     * try-with-resources closes its resources, so the null check is reached.
     */
    public static void writeStream(InputStream input, File output) throws IOException {
        // The input stream is closed together with the output file.
        try (InputStream source = input;
             FileOutputStream fileOutputStream = new FileOutputStream(output)) {
            if (input == null) {
                throw new IOException("Image stream unavailable");
            }
            long copiedBytes = 0L;
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                if (read == 0) {
                    continue;
                }
                fileOutputStream.write(buffer, 0, read);
                copiedBytes += read;
            }
            if (copiedBytes == 0L) {
                throw new IOException("Empty image");
            }
            fileOutputStream.flush();
        } catch (IOException | RuntimeException exception) {
            // Runs for both exceptions thrown above and for any failure to open or write the file,
            // then rethrows the same exception.
            output.delete();
            throw exception;
        }
    }
}
