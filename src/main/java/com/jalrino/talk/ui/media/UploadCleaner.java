/*
 * Looks after the files of one import directory: only plain "<name>.upload"/".png" files directly
 * inside the directory count as its own, deleteUpload removes one by name, and cleanupStale drops
 * files older than a day and then the oldest ones beyond a count.
 */
package com.jalrino.talk.ui.media;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

final class UploadCleaner {
    private static final long STALE_AFTER_MS = 24 * 60 * 60 * 1000L;

    private final File directory;

    UploadCleaner(File directory) {
        this.directory = directory;
    }

    boolean isUploadFile(File file) {
        if (file == null) return false;
        try {
            File canonical = file.getCanonicalFile();
            File parent = canonical.getParentFile();
            return parent != null && parent.equals(directory.getCanonicalFile()) && canonical.isFile()
                    && isUploadName(canonical.getName());
        } catch (IOException e) {
            return false;
        }
    }

    void deleteUpload(String name) {
        if (name == null || !isUploadName(name)) return;
        File file = new File(directory, name);
        if (isUploadFile(file)) file.delete();
    }

    void cleanupStale(long nowMs, int maxFiles) {
        File[] files = directory.listFiles(file -> file.isFile() && isUploadName(file.getName()));
        if (files == null) return;
        Arrays.sort(files, Comparator.comparingLong(File::lastModified).reversed());
        int kept = 0;
        for (File file : files) {
            if (nowMs - file.lastModified() > STALE_AFTER_MS || kept >= maxFiles) {
                file.delete();
            } else {
                kept++;
            }
        }
    }

    private static boolean isUploadName(String name) {
        return name.matches("[A-Za-z0-9_-]{1,64}\\.(upload|png)");
    }
}
