// Stand-in for VideoCompressor's com.vincent.videocompressor.VideoCompress (Vincent Woo's
// VideoCompressor). Plain stand-in: there is
// no codec here, so it copies the source file to the destination on a background thread. onStart
// runs at once on the calling thread; onProgress, then onSuccess or onFail follow on the main
// thread, and VideoController.cachedFile is set to the written file before onSuccess.
package com.vincent.videocompressor;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VideoCompress {

    public interface CompressListener {
        void onStart();

        void onSuccess();

        void onFail();

        void onProgress(float percent);
    }

    public static void compressVideoLow(String srcPath, String destPath, CompressListener listener) {
        run(srcPath, destPath, listener);
    }

    /**
     * Low and medium quality run the same byte copy, so both give a file identical in size and
     * content to the source, unlike the library, which re-encodes the video to make it smaller.
     */
    public static void compressVideoMedium(String srcPath, String destPath, CompressListener listener) {
        run(srcPath, destPath, listener);
    }

    private static void run(String srcPath, String destPath, CompressListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        listener.onStart();
        Thread worker = new Thread(() -> {
            boolean ok;
            try {
                copy(srcPath, destPath, percent -> main.post(() -> listener.onProgress(percent)));
                ok = true;
            } catch (IOException | RuntimeException e) {
                new File(destPath).delete();
                ok = false;
            }
            final boolean success = ok;
            main.post(() -> {
                if (success) {
                    VideoController.cachedFile = new File(destPath);
                    listener.onSuccess();
                } else {
                    listener.onFail();
                }
            });
        }, "video-compress");
        worker.setDaemon(true);
        worker.start();
    }

    private interface Progress {
        void report(float percent);
    }

    private static void copy(String srcPath, String destPath, Progress progress) throws IOException {
        File src = new File(srcPath);
        File dest = new File(destPath);
        File parent = dest.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Cannot create " + parent);
        }
        long total = src.length();
        long done = 0;
        int lastPercent = -1;
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                done += read;
                int percent = total > 0 ? (int) (done * 100 / total) : 100;
                if (percent != lastPercent) {
                    lastPercent = percent;
                    progress.report(percent);
                }
            }
        }
    }
}
