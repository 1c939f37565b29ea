/*
 * Checks a local image before upload and records its size, MIME type, pixel dimensions and SHA-256
 * hex digest. fromFile detects GIF, PNG or JPEG from the leading bytes, reads the dimensions from
 * the format header and enforces byte and pixel limits. It then hashes the whole file, and
 * matchesFile rehashes later to tell whether the file has changed.
 */
package com.jalrino.talk.ui.media;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Locale;

public final class ImageInfo {
    /**
     * GIFs are capped at 5 MiB and all files at 20 MiB; each side is capped at 12000 pixels and
     * the area at 40,000,000.
     */
    private static final long 动图大小 = 5 * 1024 * 1024;
    private static final long 数据体大小 = 20 * 1024 * 1024;
    private static final int 像素边长 = 12000;
    private static final long 像素总量 = 40_000_000L;
    public long size;
    public String mimeType, digest;
    public int width, height;

    private ImageInfo() {
    }

    public static ImageInfo fromFile(File file) throws IOException {
        // Files under 10 bytes are rejected because detection reads a fixed 10-byte header.
        if (file == null || !file.isFile() || file.length() < 10 || file.length() > 数据体大小)
            throw new IOException("Image size invalid");
        ImageInfo info = new ImageInfo();
        info.size = file.length();
        try (DataInputStream input = new DataInputStream(
                new BufferedInputStream(new FileInputStream(file)))) {
            byte[] header = new byte[10];
            input.readFully(header);
            if (header[0] == 'G' && header[1] == 'I' && header[2] == 'F' && header[3] == '8' &&
                    (header[4] == '7' || header[4] == '9') && header[5] == 'a') {
                info.mimeType = "image/gif";
                // GIF width and height are little-endian 16-bit values at bytes 6 to 9; bytes 0x40
                // 0x01 give 64 + 256 = 320.
                info.width = (header[6] & 255) | ((header[7] & 255) << 8);
                info.height = (header[8] & 255) | ((header[9] & 255) << 8);
                if (info.size > 动图大小) throw new IOException("GIF size invalid");
            } else if ((header[0] & 255) == 137 && header[1] == 'P' && header[2] == 'N'
                    && header[3] == 'G' && header[4] == 13 && header[5] == 10 && header[6] == 26
                    && header[7] == 10) {
                // The 8-byte signature leaves header bytes 8 and 9 holding part of the IHDR
                // length, so chunk bytes 2 to 5 are the chunk type and bytes 6 to 13 the
                // big-endian width and height.
                byte[] chunk = new byte[14];
                input.readFully(chunk);
                if (chunk[2] != 'I' || chunk[3] != 'H' || chunk[4] != 'D' || chunk[5] != 'R')
                    throw new IOException("PNG header invalid");
                info.mimeType = "image/png";
                info.width = readInt32(chunk, 6);
                info.height = readInt32(chunk, 10);
            } else if ((header[0] & 255) == 255 && (header[1] & 255) == 216) {
                info.mimeType = "image/jpeg";
                // Walk the JPEG markers until a start-of-frame segment supplies the dimensions.
                try (DataInputStream jpeg = new DataInputStream(
                        new BufferedInputStream(new FileInputStream(file)))) {
                    // A fresh stream starts at byte 0 because the first one has already consumed
                    // 10 bytes; the first two bytes are skipped here.
                    jpeg.readUnsignedShort();
                    while (true) {
                        if (jpeg.readUnsignedByte() != 255) throw new IOException("JPEG marker invalid");
                        int marker;
                        // Repeated 255 fill bytes before the marker code are skipped.
                        do marker = jpeg.readUnsignedByte();
                        while (marker == 255);
                        if (marker == 217 || marker == 218) throw new IOException("JPEG dimensions missing");
                        // Markers 1 and 208 to 215 are passed over without reading a length field.
                        if (marker == 1 || (marker >= 208 && marker <= 215)) continue;
                        int segmentSize = jpeg.readUnsignedShort();
                        // The length counts its own two bytes, hence this minimum and the skip of
                        // segmentSize - 2 below.
                        if (segmentSize < 2) throw new IOException("JPEG segment invalid");
                        if (marker >= 192 && marker <= 207 && marker != 196 &&
                                marker != 200 && marker != 204) {
                            if (segmentSize < 8) throw new IOException("JPEG frame invalid");
                            // One byte is skipped before the 16-bit height and width.
                            jpeg.readUnsignedByte();
                            info.height = jpeg.readUnsignedShort();
                            info.width = jpeg.readUnsignedShort();
                            break;
                        }
                        int remaining = segmentSize - 2;
                        while (remaining > 0) {
                            int skipped = jpeg.skipBytes(remaining);
                            // skipBytes returning 0 means the file ended inside the segment.
                            if (skipped < 1) throw new EOFException();
                            remaining -= skipped;
                        }
                    }
                }
            } else throw new IOException("Unsupported image format");
        }
        // Area is multiplied as long; 8000 by 6000 gives 48,000,000 and fails even though both
        // sides are within 12000.
        if (info.width < 1 || info.height < 1 || info.width > 像素边长 ||
                info.height > 像素边长 || (long) info.width * info.height > 像素总量)
            throw new IOException("Image dimensions invalid");
        info.digest = computeSha256(file, info.size);
        return info;
    }

    public boolean matchesFile(File file) throws IOException {
        return file != null && file.length() == size && digest.equals(computeSha256(file, size));
    }

    private static int readInt32(byte[] buffer, int offset) {
        return ((buffer[offset] & 255) << 24) | ((buffer[offset + 1] & 255) << 16)
                | ((buffer[offset + 2] & 255) << 8) | (buffer[offset + 3] & 255);
    }

    /**
     * Reads in 64 KiB blocks and fails with "Image changed" if the file grows past or ends short
     * of expectedSize. The digest therefore always covers exactly that many bytes, written as 64
     * lowercase hex characters.
     */
    private static String computeSha256(File file, long expectedSize) throws IOException {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            long totalBytes = 0;
            try (InputStream input = new BufferedInputStream(new FileInputStream(file))) {
                byte[] buffer = new byte[64 * 1024];
                while (true) {
                    int readCount = input.read(buffer);
                    if (readCount == -1) break;
                    totalBytes += readCount;
                    if (totalBytes > expectedSize) throw new IOException("Image changed");
                    digest.update(buffer, 0, readCount);
                }
            }
            if (totalBytes != expectedSize) throw new IOException("Image changed");
            StringBuilder hex = new StringBuilder();
            for (byte value : digest.digest()) hex.append(String.format(Locale.ROOT, "%02x", value & 255));
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IOException("Image digest unavailable");
        }
    }
}
