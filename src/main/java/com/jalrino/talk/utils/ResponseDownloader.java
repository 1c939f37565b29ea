/*
 * Streams an OkHttp response body into a temporary ".part" file in the target folder, reporting
 * whole-percent progress, and renames it to the final name only when the byte count matches. Any
 * failure throws IOException. The finally block removes a leftover part file and closes the
 * response.
 */
package com.jalrino.talk.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;

final class ResponseDownloader {

    interface ProgressCallback {
        void update(int progress);
    }

    static File saveResponse(Response response, File directory, String fileName,
            ProgressCallback progress) throws IOException {
        File target = new File(directory, fileName);
        File partial = null;
        try {
            // Fails before touching disk when the status is not successful or there is no body.
            if (!response.isSuccessful() || response.body() == null) throw new IOException("Download response failed");
            if (!directory.isDirectory() && !directory.mkdirs()) throw new IOException("Download directory unavailable");
            // The temporary file is created in the target folder itself, so renameTo only moves it
            // within that folder.
            partial = File.createTempFile("app-download-", ".part", directory);
            try (InputStream input = response.body().byteStream();
                 FileOutputStream output = new FileOutputStream(partial)) {
                byte[] buffer = new byte[32768];
                long total = response.body().contentLength();
                long written = 0;
                int lastProgress = -1;
                int read;
                while ((read = input.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                    written += read;
                    if (total > 0) {
                        // Stays at 99 or below until the rename succeeds; for example, 512 of 1024
                        // bytes gives 50. Progress is reported only when the value changes, and
                        // never when the length is unknown.
                        int value = (int) Math.min(99, written * 100 / total);
                        if (value != lastProgress) {
                            lastProgress = value;
                            progress.update(lastProgress);
                        }
                    }
                }
                // A length of -1, meaning unknown, skips this check; otherwise a short or long
                // body fails.
                if (total >= 0 && written != total) throw new IOException("Incomplete download");
                output.flush();
            }
            if (!partial.renameTo(target)) throw new IOException("Cannot finish download");
            progress.update(100);
            return target;
        } finally {
            // After a successful rename the part file no longer exists, so only failed attempts
            // delete anything here.
            if (partial != null && partial.exists()) partial.delete();
            if (response.body() != null) response.close();
        }
    }
}
