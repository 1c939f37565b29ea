package com.jalrino.talk.ui.performance;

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
 * Media-file helpers for image type detection, digest-named caching and source resolution.
 */
public final class MediaFileUtils {

    public interface StreamOpener {
        InputStream open(String uri) throws IOException;
    }

    public static final class ResolvedSource implements AutoCloseable {
        public final File file;
        /**
         * True only for files resolveSource created itself, so close never deletes a caller's own
         * local file.
         */
        private final boolean temporary;
        ResolvedSource(File f, boolean temp) { file = f; temporary = temp; }
        @Override public void close() throws IOException {
            if (temporary && file.exists() && !file.delete()) {
                throw new IOException("temporary_source_cleanup_failed");
            }
        }
    }

    private MediaFileUtils() {}

    public static String extensionForMimeType(String mimeType) {
        // Null and any unlisted type fall through to jpg. Lower-casing with Locale.ROOT makes
        // IMAGE/PNG give png on any device locale.
        switch (mimeType == null ? "" : mimeType.toLowerCase(Locale.ROOT)) {
            case "image/png":
                return "png";
            case "image/webp":
                return "webp";
            case "image/gif":
                return "gif";
            case "image/bmp":
                return "bmp";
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

    public static String detectExtension(File file, String mimeType) throws IOException {
        // Twelve bytes cover the longest layout checked below, an ftyp box with its brand at
        // offsets 8 to 11.
        byte[] header = new byte[12];
        int bytesRead = 0;
        try (InputStream input = new FileInputStream(file)) {
            // A single read may return fewer bytes than asked, so this loops until the header is
            // full or the stream ends. A file shorter than 12 bytes leaves bytesRead smaller, and
            // only the shorter signature checks can then match.
            while (bytesRead < header.length) {
                int read = input.read(header, bytesRead, header.length - bytesRead);
                if (read <= 0) {
                    break;
                }
                bytesRead += read;
            }
        }

        // The first match wins, and masking with 0xFF compares the signed bytes as unsigned
        // values.
        if (bytesRead >= 3
                && (header[0] & 0xFF) == 0xFF
                && (header[1] & 0xFF) == 0xD8
                && (header[2] & 0xFF) == 0xFF) {
            return "jpg";
        }
        if (bytesRead >= 8
                && (header[0] & 0xFF) == 0x89
                && header[1] == 'P'
                && header[2] == 'N'
                && header[3] == 'G') {
            return "png";
        }
        if (bytesRead >= 6
                && header[0] == 'G'
                && header[1] == 'I'
                && header[2] == 'F') {
            return "gif";
        }
        if (bytesRead >= 2
                && header[0] == 'B'
                && header[1] == 'M') {
            return "bmp";
        }
        // RIFF files carry their format name at offset 8, while ftyp boxes have the box type at
        // offset 4 and the major brand at offset 8. The same three slices therefore serve both
        // layouts.
        if (bytesRead >= 12) {
            String container = new String(header, 0, 4, StandardCharsets.US_ASCII);
            String boxType = new String(header, 4, 4, StandardCharsets.US_ASCII);
            String brand = new String(header, 8, 4, StandardCharsets.US_ASCII);
            if ("RIFF".equals(container) && "WEBP".equals(brand)) {
                return "webp";
            }
            if ("ftyp".equals(boxType)) {
                if ("avif".equals(brand) || "avis".equals(brand)) {
                    return "avif";
                }
                if (Arrays.asList("heic", "heix", "hevc", "hevx").contains(brand)) {
                    return "heic";
                }
                if ("mif1".equals(brand) || "msf1".equals(brand)) {
                    return "heif";
                }
            }
        }

        // When no signature matched, a recognised suffix is used and jpeg becomes jpg. Anything
        // else, including a name without a dot, defers to the MIME type.
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String suffix = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
        if ("jpeg".equals(suffix)) return "jpg";
        if (Arrays.asList("jpg", "png", "gif", "bmp", "webp",
                "heic", "heif", "avif").contains(suffix)) return suffix;
        return extensionForMimeType(mimeType);
    }

    /**
     * Copies the source into the cache directory through a temporary file and
     * names the result after the MD5 digest of its bytes.
     */
    public static File copyToCacheByDigest(File source, File cacheDir,
            String extension) throws IOException {
        if (!cacheDir.isDirectory() && !cacheDir.mkdirs()) {
            throw new IOException("image_cache_unavailable");
        }
        // The extension becomes part of the file name, so null, or anything other than one to
        // eight ASCII letters or digits, is replaced by jpg.
        String safeExtension = extension != null
                && extension.matches("[A-Za-z0-9]{1,8}") ? extension : "jpg";
        // Writing to a uniquely named .part file first means the digest name appears only after
        // every byte has been written.
        File temp = File.createTempFile("original_", ".part", cacheDir);
        try {
            MessageDigest md5;
            try {
                md5 = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException exception) {
                throw new IOException("image_digest_unavailable", exception);
            }
            long bytes = 0;
            try (InputStream input = new FileInputStream(source);
                 OutputStream output = new FileOutputStream(temp)) {
                byte[] buffer = new byte[64 * 1024];
                int read;
                while ((read = input.read(buffer)) != -1) {
                    // This is checked once per 64 KiB chunk, so a cancelled copy stops within one
                    // buffer and the catch below removes the partial file.
                    if (Thread.currentThread().isInterrupted()) {
                        throw new InterruptedIOException("image_copy_cancelled");
                    }
                    output.write(buffer, 0, read);
                    md5.update(buffer, 0, read);
                    bytes += read;
                }
            }
            // An empty source is rejected, as is a byte count that differs from the source length,
            // for example when the file changes during the copy.
            if (bytes == 0 || bytes != source.length()) {
                throw new IOException("image_copy_incomplete");
            }

            // Each digest byte becomes two lower-case hex digits, high nibble first. A byte of -1
            // gives ff, so the 16 MD5 bytes always yield a 32-character name.
            StringBuilder digest = new StringBuilder();
            for (byte value : md5.digest()) {
                digest.append(Character.forDigit((value >>> 4) & 0xF, 16));
                digest.append(Character.forDigit(value & 0xF, 16));
            }
            File target = new File(cacheDir, digest + "." + safeExtension);
            if (!temp.renameTo(target)) {
                throw new IOException("image_copy_commit_failed");
            }
            return target;
        } catch (IOException | RuntimeException exception) {
            if (temp.exists() && !temp.delete()) {
                exception.addSuppressed(new IOException("image_copy_cleanup_failed"));
            }
            throw exception;
        }
    }

    public static ResolvedSource resolveSource(File cacheDir, String mimeType,
            String[] uris, StreamOpener opener) throws IOException {
        if (uris == null) throw new IOException("source_missing");
        if (!cacheDir.isDirectory() && !cacheDir.mkdirs() && !cacheDir.isDirectory()) {
            throw new IOException("source_cache_unavailable");
        }
        for (String uri : uris) {
            if (uri == null || uri.isEmpty()) continue;
            if (uri.startsWith("content://")) {
                File temporary = File.createTempFile("picker_source_", "."
                        + extensionForMimeType(mimeType), cacheDir);
                try (InputStream input = opener.open(uri); OutputStream output = new FileOutputStream(temporary)) {
                    if (input == null) throw new IOException("source_missing");
                    byte[] buffer = new byte[64 * 1024]; int read; long bytes = 0;
                    while ((read = input.read(buffer)) != -1) {
                        if (Thread.currentThread().isInterrupted()) throw new InterruptedIOException("source_read_cancelled");
                        output.write(buffer, 0, read); bytes += read;
                    }
                    if (bytes == 0) throw new IOException("source_empty");
                    return new ResolvedSource(temporary, true);
                } catch (IOException | RuntimeException exception) {
                    if (!temporary.delete() && temporary.exists()) {
                        exception.addSuppressed(new IOException("source_cleanup_failed"));
                    }
                    throw exception;
                }
            }
            String path = uri.startsWith("file://") ? uri.substring(7) : uri;
            File source = new File(path);
            if (source.isFile() && source.canRead() && source.length() > 0) {
                return new ResolvedSource(source, false);
            }
        }
        throw new IOException("source_unreadable");
    }
}
