/*
 * Turns image inputs into files with a reliable extension. resolveSource picks the first usable
 * entry from a list of paths and content URIs, copying a content URI into a temporary file that
 * the returned TemporarySource deletes on close. detectExtension prefers the file's leading bytes
 * over its name and then the MIME type. copyToCache streams the bytes into the cache directory and
 * names the result by their MD5 hex digest. Files are created inside the caller's cache directory,
 * and a failed step deletes its partial output before rethrowing.
 */
package com.jalrino.talk.ui.chatloading;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Locale;

/**
 * Android-independent image file norms.
 *
 * <p>Local files keep the extension from their encoded bytes, while picker
 * streams get the extension of the given MIME type. Cached copies are named by
 * the MD5 of their content and committed by renaming a temporary file.</p>
 */
public final class ImageFiles {
    /**
     * Supplies the stream for a content URI string; a null return is reported as source_missing,
     * and resolveSource closes the stream.
     */
    public interface StreamOpener {
        InputStream open(String uriString) throws IOException;
    }

    /** A source file plus whether cleanup owns deleting it. */
    public static final class TemporarySource implements AutoCloseable {
        public final File file;
        /**
         * Whether close may delete the file; resolveSource sets it only for picker copies, so a
         * local path it returns is left in place.
         */
        private final boolean temporary;

        TemporarySource(File file, boolean temporary) {
            this.file = file;
            this.temporary = temporary;
        }

        @Override
        public void close() throws IOException {
            // A file that is already gone is not an error, so closing twice does not fail; a
            // delete that leaves the file behind throws.
            if (temporary && file.exists() && !file.delete()) {
                throw new IOException("temporary_source_cleanup_failed");
            }
        }
    }

    private ImageFiles() {
    }

    public static String extensionForMime(String mimeType) {
        // Matching is case-insensitive and null becomes the empty string, so null, image/jpeg and
        // any unlisted type fall to jpg; IMAGE/PNG gives png.
        switch (mimeType == null ? "" : mimeType.toLowerCase(Locale.ROOT)) {
            case "image/png":
                return "png";
            case "image/gif":
                return "gif";
            case "image/bmp":
                return "bmp";
            case "image/webp":
                return "webp";
            case "image/heic":
                return "heic";
            case "image/heif":
                return "heif";
            case "image/avif":
                return "avif";
            default:
                return "jpg";
        }
    }

    /** Detects by leading bytes first, then the file name's extension, then the MIME type. */
    public static String detectExtension(File file, String mimeType) throws IOException {
        byte[] header = new byte[12];
        int length = 0;
        try (InputStream input = new FileInputStream(file)) {
            // read may return fewer bytes than asked, so this loops until twelve bytes are in or
            // the stream ends; for a short file each signature test checks length before indexing.
            while (length < header.length) {
                int read = input.read(header, length, header.length - length);
                if (read <= 0) {
                    break;
                }
                length += read;
            }
        }
        if (length >= 3
                && (header[0] & 0xff) == 0xff
                && (header[1] & 0xff) == 0xd8
                && (header[2] & 0xff) == 0xff) {
            return "jpg";
        }
        if (length >= 8
                && (header[0] & 0xff) == 0x89
                && header[1] == 'P' && header[2] == 'N' && header[3] == 'G') {
            return "png";
        }
        if (length >= 6 && header[0] == 'G' && header[1] == 'I' && header[2] == 'F') {
            return "gif";
        }
        if (length >= 2 && header[0] == 'B' && header[1] == 'M') {
            return "bmp";
        }
        // Container formats: a RIFF file is webp when bytes 8 to 11 spell WEBP, and an ftyp tag at
        // offset 4 is classified by the brand in bytes 8 to 11.
        if (length >= 12) {
            String riff = new String(header, 0, 4, StandardCharsets.US_ASCII);
            String major = new String(header, 4, 4, StandardCharsets.US_ASCII);
            String compatible = new String(header, 8, 4, StandardCharsets.US_ASCII);
            if ("RIFF".equals(riff) && "WEBP".equals(compatible)) {
                return "webp";
            }
            if ("ftyp".equals(major)) {
                if ("avif".equals(compatible) || "avis".equals(compatible)) {
                    return "avif";
                }
                if (Arrays.asList("heic", "heix", "hevc", "hevx").contains(compatible)) {
                    return "heic";
                }
                if ("mif1".equals(compatible) || "msf1".equals(compatible)) {
                    return "heif";
                }
            }
        }
        // No signature matched, so fall back to the name: photo.JPEG gives jpg, a listed extension
        // is kept, and anything else, including no dot, defers to extensionForMime.
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String extension = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
        if ("jpeg".equals(extension)) {
            return "jpg";
        }
        return Arrays.asList("jpg", "png", "gif", "bmp", "webp", "heic", "heif", "avif")
                .contains(extension)
                ? extension : extensionForMime(mimeType);
    }

    /** Copies to a temporary file, verifies length, then renames by MD5. */
    public static File copyToCache(File source, File cacheDirectory, String extension)
            throws IOException {
        if (!cacheDirectory.isDirectory() && !cacheDirectory.mkdirs()) {
            throw new IOException("image_cache_unavailable");
        }
        // Anything but one to eight ASCII letters or digits becomes jpg, so the extension cannot
        // add a dot or path separator to the cache file name.
        String safeExtension = extension == null || !extension.matches("[A-Za-z0-9]{1,8}")
                ? "jpg" : extension;
        File temporary = File.createTempFile("original_", ".part", cacheDirectory);
        try {
            MessageDigest digest;
            try {
                digest = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException error) {
                throw new IOException("image_digest_unavailable", error);
            }
            long copied = 0L;
            try (InputStream input = new FileInputStream(source);
                 OutputStream output = new FileOutputStream(temporary)) {
                byte[] buffer = new byte[64 * 1024];
                int read;
                while ((read = input.read(buffer)) != -1) {
                    // Checked after each chunk; the InterruptedIOException is handled by the catch
                    // below like any IO failure, deleting the partial file. isInterrupted leaves
                    // the flag set for the caller.
                    if (Thread.currentThread().isInterrupted()) {
                        throw new InterruptedIOException("image_copy_cancelled");
                    }
                    output.write(buffer, 0, read);
                    digest.update(buffer, 0, read);
                    copied += read;
                }
            }
            // Rejects an empty source and a copy whose byte count differs from the source length
            // read now, such as a file that changed size during the copy.
            if (copied == 0L || copied != source.length()) {
                throw new IOException("image_copy_incomplete");
            }
            // Each digest byte becomes two lowercase hex digits, high nibble first, giving a
            // 32-character name, so identical content maps to the same target name.
            StringBuilder hex = new StringBuilder();
            for (byte part : digest.digest()) {
                hex.append(Character.forDigit((part >>> 4) & 0xf, 16));
                hex.append(Character.forDigit(part & 0xf, 16));
            }
            File target = new File(cacheDirectory, hex + "." + safeExtension);
            if (!temporary.renameTo(target)) {
                throw new IOException("image_copy_commit_failed");
            }
            return target;
        } catch (IOException | RuntimeException error) {
            // A cleanup failure is attached as suppressed so the original error still reaches the
            // caller.
            if (temporary.exists() && !temporary.delete()) {
                error.addSuppressed(new IOException("image_copy_cleanup_failed"));
            }
            throw error;
        }
    }

    /**
     * Uses the first readable source, closing every stream after the copy.
     * Content URIs are copied into a temporary file named with the extension
     * for the given MIME type.
     */
    public static TemporarySource resolveSource(File cacheDirectory, String exactMimeType,
                                                String[] sources, StreamOpener opener)
            throws IOException {
        if (sources == null) {
            throw new IOException("source_missing");
        }
        // mkdirs returns false if the directory appeared meanwhile, so isDirectory is checked
        // again before giving up.
        if (!cacheDirectory.isDirectory() && !cacheDirectory.mkdirs()
                && !cacheDirectory.isDirectory()) {
            throw new IOException("source_cache_unavailable");
        }
        for (String source : sources) {
            if (source == null || source.isEmpty()) {
                continue;
            }
            // Entries are tried in array order; a content URI is copied and returned on success,
            // and if its copy fails the error propagates without trying later entries.
            if (source.startsWith("content://")) {
                File target = File.createTempFile(
                        "picker_source_",
                        "." + extensionForMime(exactMimeType),
                        cacheDirectory);
                try (InputStream input = opener.open(source);
                     OutputStream output = new FileOutputStream(target)) {
                    if (input == null) {
                        throw new IOException("source_missing");
                    }
                    byte[] buffer = new byte[64 * 1024];
                    long copied = 0L;
                    int read;
                    while ((read = input.read(buffer)) != -1) {
                        if (Thread.currentThread().isInterrupted()) {
                            throw new InterruptedIOException("source_read_cancelled");
                        }
                        output.write(buffer, 0, read);
                        copied += read;
                    }
                    if (copied == 0L) {
                        throw new IOException("source_empty");
                    }
                    return new TemporarySource(target, true);
                } catch (IOException | RuntimeException error) {
                    // delete is tried first; only a file that still exists afterwards is reported
                    // as a suppressed cleanup failure.
                    if (!target.delete() && target.exists()) {
                        error.addSuppressed(new IOException("source_cleanup_failed"));
                    }
                    throw error;
                }
            }
            String path = source;
            if (path.startsWith("file://")) {
                path = path.substring("file://".length());
            }
            File file = new File(path);
            // A local file is accepted only as a readable, non-empty regular file; otherwise the
            // next entry is tried.
            if (file.isFile() && file.canRead() && file.length() > 0L) {
                return new TemporarySource(file, false);
            }
        }
        throw new IOException("source_unreadable");
    }
}
