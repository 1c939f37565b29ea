/*
 * Reads a file's RIFF header and walks its chunks to decide whether it is a WebP image with no
 * animation. A file that is not RIFF/WEBP at all returns false, so callers can fall through to
 * other handling. A WebP that is too large, malformed or animated throws IOException instead.
 * StickerImporter converts the image to PNG when the result is true.
 */
package com.jalrino.talk.ui.media;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

final class WebpValidator {

    private WebpValidator() {
    }

    /**
     * readInt is big-endian, so the tag constants are compared as four bytes in file order. The
     * RIFF size fields are little-endian and need readLittleEndianU32.
     */
    static boolean isStaticWebp(File source) throws IOException {
        int riff = 0x52494646;
        int webp = 0x57454250;
        int anim = 0x414E494D;
        int animFrame = 0x414E4D46;
        int vp8x = 0x56503858;
        int animationFlag = 2;
        int maxSource = 2 * 1024 * 1024;
        try (RandomAccessFile input = new RandomAccessFile(source, "r")) {
            // Twelve bytes hold the tag, the size and the form type, so a shorter file is simply
            // not WebP.
            if (input.length() < 12L) {
                return false;
            }
            if (input.readInt() != riff) {
                return false;
            }
            long declaredSize = readLittleEndianU32(input);
            if (input.readInt() != webp) {
                return false;
            }
            // The size limit applies only once the file is known to be WebP. A non-WebP file of
            // any size returns false.
            if (input.length() > maxSource) {
                throw new IOException("Sticker source limit");
            }
            // The declared size counts everything after the first 8 bytes, so a 1000-byte file
            // must declare 992.
            if (declaredSize + 8L != input.length()) {
                throw new IOException("Invalid WebP container");
            }
            while (input.getFilePointer() < input.length()) {
                // Fewer than 8 remaining bytes cannot hold a chunk header of type plus size.
                if (input.length() - input.getFilePointer() < 8L) {
                    throw new IOException("Invalid WebP chunk");
                }
                int type = input.readInt();
                long size = readLittleEndianU32(input);
                long payload = input.getFilePointer();
                // Chunks are padded to an even length.
                long next = payload + size + (size & 1L);
                // For example, a chunk of size 5 whose payload starts at offset 20 gives next 26,
                // which includes one pad byte.
                if (next > input.length()) {
                    throw new IOException("Invalid WebP chunk size");
                }
                if (type == anim || type == animFrame) {
                    throw new IOException("Animated WebP requires original GIF");
                }
                if (type == vp8x) {
                    // A VP8X payload shorter than 10 bytes is rejected before its flags byte is
                    // read.
                    if (size < 10L) {
                        throw new IOException("Animated or invalid WebP");
                    }
                    // The first VP8X byte carries the feature flags.
                    int flags = input.readUnsignedByte();
                    if ((flags & animationFlag) != 0) {
                        throw new IOException("Animated or invalid WebP");
                    }
                }
                // Seeking to next skips the rest of the payload, including whatever follows the
                // flags byte that was read.
                input.seek(next);
            }
            return true;
        }
    }

    /**
     * Assembles the value low byte first into a long, so values up to 2^32-1 stay non-negative. A
     * truncated file throws EOFException.
     */
    private static long readLittleEndianU32(RandomAccessFile input) throws IOException {
        return (long) input.readUnsignedByte()
            | ((long) input.readUnsignedByte() << 8)
            | ((long) input.readUnsignedByte() << 16)
            | ((long) input.readUnsignedByte() << 24);
    }
}
