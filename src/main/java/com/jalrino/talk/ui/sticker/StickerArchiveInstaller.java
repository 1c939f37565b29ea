/*
 * Unpacks a size-limited zip of flat image files into a fresh staging directory beside the target,
 * then swaps it in by renaming, so the target is either left untouched or replaced as a whole.
 * install checks the archive length and its central-directory entry count with ZipFile, then
 * streams the local entries with ZipInputStream, checking names, duplicates, byte budgets and
 * cancellation, and hands each finished file to the listener. The old directory is renamed to a
 * backup before publishing and moved back if publishing fails; the staging directory is removed in
 * the finally block.
 */
package com.jalrino.talk.ui.sticker;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public final class StickerArchiveInstaller {
    public static final long MAX_ARCHIVE_BYTES = 20L * 1024 * 1024;

    private static final int MAX_ENTRIES = 200;
    private static final long MAX_ENTRY_BYTES = 4L * 1024 * 1024;
    private static final long MAX_TOTAL_BYTES = 40L * 1024 * 1024;

    public interface ImageInstallListener {
        void onInstalled(File file) throws IOException;
    }

    public interface CancelChecker {
        boolean isCancelled();
    }

    private StickerArchiveInstaller() {
    }

    public static int install(File archive, File outputDirectory,
                              ImageInstallListener listener)
            throws IOException {
        // The checker never reports cancellation, so only thread interruption can stop this
        // overload.
        return install(archive, outputDirectory, listener, () -> false);
    }

    public static int install(File archive, File outputDirectory,
                              ImageInstallListener listener,
                              CancelChecker cancelChecker)
            throws IOException {
        checkCancelled(cancelChecker);
        if (archive == null || !archive.isFile()
                || archive.length() > MAX_ARCHIVE_BYTES) {
            throw new IOException("Invalid sticker archive size");
        }
        int entryCount;
        // ZipFile reads the central directory; the count taken here is later compared with the
        // number of entries actually streamed, so an archive whose two views disagree is rejected.
        try (ZipFile probe = new ZipFile(archive)) {
            entryCount = probe.size();
            if (entryCount < 1 || entryCount > MAX_ENTRIES) {
                throw new IOException("Invalid sticker entry count");
            }
        }
        if (outputDirectory == null || listener == null) {
            throw new IOException("Missing installation target");
        }
        File parent = outputDirectory.getAbsoluteFile().getParentFile();
        if (!(parent.isDirectory() || parent.mkdirs()) || !parent.isDirectory()) {
            throw new IOException("Cannot create sticker cache");
        }
        if (outputDirectory.exists() && !outputDirectory.isDirectory()) {
            throw new IOException("Invalid cache target");
        }
        // createTempFile reserves a unique name in the same parent, which is then deleted and
        // remade as a directory; keeping staging next to the target keeps the final renames within
        // one directory.
        File staging = File.createTempFile(".install-", "", parent);
        if (!staging.delete() || !staging.mkdir()) {
            throw new IOException("Cannot create staging folder");
        }
        File previous = null;
        try {
            int installed = 0;
            long totalBytes = 0L;
            Set<String> seen = new HashSet<>();
            byte[] buffer = new byte[8192];
            try (ZipInputStream input = new ZipInputStream(
                    new BufferedInputStream(new FileInputStream(archive)))) {
                ZipEntry entry;
                while ((entry = input.getNextEntry()) != null) {
                    checkCancelled(cancelChecker);
                    String name = entry.getName();
                    // Names are compared lowercased, so a.png and A.PNG count as duplicates. The
                    // entry limit is checked again here because the stream may hold more entries
                    // than the central directory reported.
                    if (entry.isDirectory() || !isAllowedEntryName(name)
                            || !seen.add(name.toLowerCase(Locale.ROOT))
                            || ++installed > MAX_ENTRIES) {
                        throw new IOException(
                                "Invalid sticker archive entry");
                    }
                    File output = new File(staging, name);
                    long entryBytes = 0L;
                    try (BufferedOutputStream stream =
                                 new BufferedOutputStream(
                                         new FileOutputStream(output))) {
                        for (int read = 0; (read = input.read(buffer)) != -1; ) {
                            checkCancelled(cancelChecker);
                            entryBytes += read;
                            totalBytes += read;
                            // Budgets count decompressed bytes as they arrive. Example: ten 4 MiB
                            // images total exactly 40 MiB and pass, since only exceeding a limit
                            // fails; an eleventh image fails on its first read.
                            if (entryBytes > MAX_ENTRY_BYTES
                                    || totalBytes > MAX_TOTAL_BYTES) {
                                throw new IOException(
                                        "Sticker archive exceeds extraction budget");
                            }
                            stream.write(buffer, 0, read);
                        }
                    }
                    input.closeEntry();
                    if (entryBytes == 0) {
                        throw new IOException("Empty sticker image");
                    }
                    // Called only after the file is fully written and closed; an exception from
                    // the listener aborts the whole install and the staging directory is
                    // discarded.
                    listener.onInstalled(output);
                }
            }
            if (installed != entryCount) {
                throw new IOException("Incomplete sticker archive");
            }
            // Written and synced before the swap, so the directory that gets published already
            // contains the marker.
            try (FileOutputStream marker = new FileOutputStream(
                    new File(staging, ".ready"))) {
                marker.write(1);
                marker.getFD().sync();
            }
            checkCancelled(cancelChecker);
            if (outputDirectory.exists()) {
                previous = File.createTempFile(".backup-", "", parent);
                if (!previous.delete() || !outputDirectory.renameTo(previous)) {
                    throw new IOException("Cannot preserve current stickers");
                }
            }
            // If this rename fails, the backup is moved back so the previous stickers stay in
            // place; cancellation is not checked again past the check above.
            if (!staging.renameTo(outputDirectory)) {
                if (previous != null && !previous.renameTo(outputDirectory)) {
                    throw new IOException("Cannot restore previous stickers");
                }
                throw new IOException("Cannot publish stickers");
            }
            if (previous != null) {
                deleteRecursively(previous);
            }
            return installed;
        } finally {
            // After a successful publish the staging path no longer exists and this call does
            // nothing; on any failure it removes the partial extraction.
            deleteRecursively(staging);
        }
    }

    private static void checkCancelled(CancelChecker cancelChecker)
            throws IOException {
        // isInterrupted leaves the thread's interrupt flag set for the caller.
        if (Thread.currentThread().isInterrupted()
                || cancelChecker.isCancelled()) {
            throw new InterruptedIOException("Sticker installation cancelled");
        }
    }

    private static boolean isAllowedEntryName(String name) {
        // The pattern allows no path separators and requires a letter or digit first, so a name
        // cannot start with a dot and every file lands directly inside staging.
        if (name == null || name.length() > 160
                || !name.matches("[A-Za-z0-9][A-Za-z0-9_.-]*")) {
            return false;
        }
        String lower = name.toLowerCase(Locale.ROOT);
        return lower.endsWith(".gif") || lower.endsWith(".png")
                || lower.endsWith(".jpg") || lower.endsWith(".jpeg")
                || lower.endsWith(".webp");
    }

    /**
     * Deletes depth-first and keeps going after a failure, returning false if anything could not
     * be removed; a null or missing file counts as success. listFiles returns null for plain
     * files, so they skip the loop.
     */
    public static boolean deleteRecursively(File file) {
        if (file == null || !file.exists()) return true;
        boolean ok = true;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) ok = deleteRecursively(child) && ok;
        }
        return file.delete() && ok;
    }
}
