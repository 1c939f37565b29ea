/*
 * Holds the size, frame and byte limits for sticker GIFs, along with two checks built on them.
 * validateGif walks the GIF block structure without decoding pixels, counting image descriptors
 * and checking each frame against the logical screen. When it reaches the trailer it applies
 * isWithinLimits. computeScaledSize fits any size into a 256-pixel square. Every rejection,
 * including truncated data, surfaces as an IOException.
 */
package com.jalrino.talk.ui.sticker;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class GifValidator {
    public static final int MAX_DIMENSION = 256;
    public static final int MAX_FRAMES = 120;
    public static final int MAX_FILE_BYTES = 2 * 1024 * 1024;
    private GifValidator() {}
    public static boolean isWithinLimits(int width, int height, int frames, long bytes) {
        return width > 0 && height > 0 && width <= MAX_DIMENSION && height <= MAX_DIMENSION
                && frames > 0 && frames <= MAX_FRAMES && bytes > 0 && bytes <= MAX_FILE_BYTES;
    }
    /**
     * Scales so the longer side becomes 256 and never enlarges; each side is rounded and kept at
     * least 1, so 1024×512 gives 256×128 and 1×1000 gives 1×256.
     */
    public static int[] computeScaledSize(int width, int height) {
        if (width <= 0 || height <= 0) throw new IllegalArgumentException("图片尺寸无效");
        double scale = Math.min(1d, 256d / Math.max(width, height));
        return new int[]{Math.max(1, (int) Math.round(width * scale)), Math.max(1, (int) Math.round(height * scale))};
    }
    public static int validateGif(byte[] data) throws IOException {
        if (data.length > MAX_FILE_BYTES) throw invalidGifError();
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        byte[] header = new byte[6];
        in.readFully(header);
        String signature = new String(header, "US-ASCII");
        if (!signature.equals("GIF87a") && !signature.equals("GIF89a")) throw invalidGifError();
        int width = readUint16(in), height = readUint16(in);
        int packed = in.readUnsignedByte();
        in.skipBytes(2);
        // A GIF stores one shared logical-screen size; per-image bounds are checked later.
        if (width <= 0 || height <= 0 || width > MAX_DIMENSION || height > MAX_DIMENSION) throw invalidGifError();
        // Bit 7 flags a global color table of 3·2^(N+1) bytes, where N is the low three bits; N =
        // 7 means 768 bytes.
        if ((packed & 0x80) != 0) skipBytes(in, 3 * (1 << ((packed & 7) + 1)));
        int frames = 0;
        while (true) {
            int block = in.readUnsignedByte();
            // 0x3B is the trailer; a file with no image descriptor reaches it with frames = 0 and
            // fails isWithinLimits.
            if (block == 0x3b) {
                if (!isWithinLimits(width, height, frames, data.length)) throw invalidGifError();
                return frames;
            }
            // 0x21 starts an extension, which is a label byte followed by data sub-blocks, all
            // skipped.
            if (block == 0x21) {
                in.readUnsignedByte();
                skipSubBlocks(in);
                continue;
            }
            if (block != 0x2c) throw invalidGifError();
            int left = readUint16(in), top = readUint16(in), imageWidth = readUint16(in), imageHeight = readUint16(in);
            // Each frame must lie inside the logical screen, and the count rises here, so the
            // 121st descriptor fails before its data is read.
            if (imageWidth <= 0 || imageHeight <= 0 || left + imageWidth > width || top + imageHeight > height
                    || ++frames > MAX_FRAMES) throw invalidGifError();
            packed = in.readUnsignedByte();
            if ((packed & 0x80) != 0) skipBytes(in, 3 * (1 << ((packed & 7) + 1)));
            int minimumLzwSize = in.readUnsignedByte();
            if (minimumLzwSize < 2 || minimumLzwSize > 8) throw invalidGifError();
            // The LZW image data is skipped without decoding it.
            skipSubBlocks(in);
        }
    }
    /**
     * Little-endian: bytes 0x2C and 0x01 give 300.
     */
    private static int readUint16(DataInputStream in) throws IOException {
        int low = in.readUnsignedByte();
        return low | (in.readUnsignedByte() << 8);
    }
    private static void skipSubBlocks(DataInputStream in) throws IOException {
        for (int length = in.readUnsignedByte(); length != 0; length = in.readUnsignedByte()) {
            skipBytes(in, length);
        }
    }
    /**
     * Reading one byte at a time makes truncated input throw EOFException instead of stopping
     * short.
     */
    private static void skipBytes(DataInputStream in, int total) throws IOException {
        for (int index = 0; index < total; index++) in.readUnsignedByte();
    }
    private static IOException invalidGifError() {
        return new IOException("GIF需在256×256、2MB、120帧以内，请选择较小动图");
    }
}
