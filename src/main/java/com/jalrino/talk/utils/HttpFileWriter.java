/*
 * Copies an OkHttp response body into a file in the given directory, reporting whole-percent
 * progress, and deletes that file if anything fails after it was opened. The response is closed in
 * finally whenever it has a body, on success and on failure alike.
 */
package com.jalrino.talk.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;

final class HttpFileWriter {

    interface ProgressListener {
        void update(int percent);
    }

    /**
     * Throws IOException for a non-success response, a missing body, a directory that cannot be
     * created, or a byte count that differs from a known Content-Length; the listener is called
     * only when the size is known and positive.
     */
    static File saveResponseBody(Response response, File directory, String filename,
                                 ProgressListener progressListener) throws IOException {
        File saveFile = new File(directory, filename);
        // set once the target file has been opened, so a failure afterwards removes the partial file
        boolean fileOpened = false;
        try {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("Download response failed");
            }
            if (!directory.isDirectory() && !directory.mkdirs()) {
                throw new IOException("Download directory unavailable");
            }
            try (InputStream in = response.body().byteStream()) {
                try (FileOutputStream out = new FileOutputStream(saveFile)) {
                    fileOpened = true;
                    byte[] buffer = new byte[2048];
                    long fileSize = response.body().contentLength();
                    long fileSizeDownloaded = 0;
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        fileSizeDownloaded += read;
                        if (fileSize > 0) {
                            // Example: 1,500 of 3,000 bytes gives 50; the long product avoids
                            // overflow on large files and min keeps a body longer than announced
                            // from reporting over 100.
                            progressListener.update((int) Math.min(100, (fileSizeDownloaded * 100) / fileSize));
                        }
                    }
                    // Skipped when contentLength is -1, meaning the size is unknown.
                    if (fileSize >= 0 && fileSizeDownloaded != fileSize) {
                        throw new IOException("Incomplete download");
                    }
                    out.flush();
                }
            }
        } catch (IOException | RuntimeException e) {
            if (fileOpened) {
                saveFile.delete();
            }
            throw e;
        } finally {
            if (response.body() != null) {
                response.close();
            }
        }
        return saveFile;
    }
}
