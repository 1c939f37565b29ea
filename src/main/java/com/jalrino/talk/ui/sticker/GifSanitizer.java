/*
 * Re-emits a GIF block by block while checking its structure, dropping comment extensions and
 * local color tables that repeat the global one, and rejecting anything it does not recognise.
 * sanitize walks the header and optional global palette, then loops over image descriptors,
 * extensions and the trailer, copying data sub-blocks through copySubBlocks. All reads go through
 * GifInputReader, which counts consumed bytes so streamed input is held to the same size cap as
 * byte arrays. Canvas area, frame bounds, frame count and summed frame area are limited before any
 * image data is copied.
 */
package com.jalrino.talk.ui.sticker;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public final class GifSanitizer {
    private static final long MAX_GIF_BYTES = 32L * 1024 * 1024;
    private static final long MAX_TOTAL_PIXELS = 100_000_000L;
    private static final int MAX_FRAMES = 1000;

    private GifSanitizer() {
    }

    public static byte[] sanitize(byte[] input) throws IOException {
        if (input == null) throw new IllegalArgumentException("input is null");
        if (input.length > MAX_GIF_BYTES) {
            throw new IOException("GIF input too large");
        }
        ByteArrayOutputStream output =
                new ByteArrayOutputStream(input.length);
        sanitize(new ByteArrayInputStream(input), output);
        return output.toByteArray();
    }

    public static void sanitize(InputStream rawInput, OutputStream rawOutput)
            throws IOException {
        if (rawInput == null || rawOutput == null) {
            throw new IllegalArgumentException("null stream");
        }
        GifInputReader input = new GifInputReader(rawInput);
        OutputStream output = rawOutput;
        // Thirteen bytes are the six-byte signature plus the logical screen descriptor; width and
        // height are little-endian at offsets 6 and 8, and offset 10 holds the packed flags.
        byte[] header = input.readBytes(13);
        if (header[0] != 'G' || header[1] != 'I' || header[2] != 'F'
                || header[3] != '8' || (header[4] != '7' && header[4] != '9')
                || header[5] != 'a') {
            throw new IOException("Invalid GIF signature");
        }
        int canvasWidth = readUint16(header, 6);
        int canvasHeight = readUint16(header, 8);
        // Multiplied in long: 65535 by 65535 is about 4.3 billion, which would overflow int, and
        // is rejected against the 100 million pixel limit.
        if (canvasWidth == 0 || canvasHeight == 0
                || canvasWidth * (long) canvasHeight > MAX_TOTAL_PIXELS) {
            throw new IOException("Invalid GIF canvas size");
        }
        output.write(header);
        byte[] globalPalette = null;
        if ((header[10] & 0x80) != 0) {
            globalPalette = input.readBytes(paletteSize(header[10]));
        }
        if (globalPalette != null) output.write(globalPalette);

        int frames = 0;
        long totalPixels = 0;
        byte[] scratch = new byte[255];
        while (true) {
            int marker = input.readRequired();
            // The trailer is accepted only after at least one frame and only when the stream ends
            // right after it.
            if (marker == 0x3B) {
                if (frames == 0) {
                    throw new IOException("GIF has no image frames");
                }
                if (input.read() != -1) {
                    throw new IOException("Data after GIF trailer");
                }
                output.write(marker);
                return;
            }
            if (marker == 0x2C) {
                byte[] descriptor = input.readBytes(9);
                int frameWidth = readUint16(descriptor, 4);
                int frameHeight = readUint16(descriptor, 6);
                int left = readUint16(descriptor, 0);
                int top = readUint16(descriptor, 2);
                // Offsets and sizes are at most 65535, so these int sums cannot overflow.
                if (frameWidth == 0 || frameHeight == 0
                        || left + frameWidth > canvasWidth
                        || top + frameHeight > canvasHeight) {
                    throw new IOException("Invalid GIF image bounds");
                }
                frames++;
                // Area is summed across frames: 400 by 300 frames add 120000 each, so the 834th
                // frame pushes the total past 100 million and is rejected although each frame fits
                // the canvas.
                totalPixels += frameWidth * (long) frameHeight;
                if (frames > MAX_FRAMES
                        || totalPixels > MAX_TOTAL_PIXELS) {
                    throw new IOException(
                            "GIF animation exceeds processing limit");
                }
                byte[] localPalette = null;
                if ((descriptor[8] & 0x80) != 0) {
                    localPalette =
                            input.readBytes(paletteSize(descriptor[8]));
                }
                // A local table equal to the global one is dropped and its flag bit cleared so
                // decoders fall back to the global table; Arrays.equals with a null global table
                // is false, so a local table is kept when there is no global one.
                if (localPalette != null
                        && Arrays.equals(globalPalette, localPalette)) {
                    descriptor[8] &= ~0x80;
                    localPalette = null;
                } else if (localPalette == null && globalPalette == null) {
                    throw new IOException("GIF image has no palette");
                }
                output.write(marker);
                output.write(descriptor);
                if (localPalette != null) output.write(localPalette);
                // The minimum LZW code size must be 2 to 8; copySubBlocks returns false when the
                // image data is only a terminator.
                int codeSize = input.readRequired();
                if (codeSize < 2 || codeSize > 8) {
                    throw new IOException("Invalid GIF LZW code size");
                }
                output.write(codeSize);
                if (!copySubBlocks(input, output, scratch)) {
                    throw new IOException("Empty GIF image data");
                }
            } else if (marker == 0x21) {
                int type = input.readRequired();
                // Label 0xFE (comment) is consumed but never written.
                boolean keep = type != 0xFE;
                if (keep) {
                    output.write(marker);
                    output.write(type);
                }
                // Graphic control must be exactly one 4-byte sub-block plus a zero terminator, and
                // is rewritten in that same shape.
                if (type == 0xF9) {
                    if (input.readRequired() != 4) {
                        throw new IOException("Invalid GIF graphic control size");
                    }
                    byte[] control = input.readBytes(4);
                    if (input.readRequired() != 0) {
                        throw new IOException("Invalid GIF graphic control terminator");
                    }
                    output.write(4);
                    output.write(control);
                    output.write(0);
                } else if (type == 0x01 || type == 0xFF) {
                    // Plain text (0x01) needs a 12-byte header and application (0xFF) an 11-byte
                    // header before their data sub-blocks.
                    int headerSize = input.readRequired();
                    if (headerSize != (type == 0x01 ? 12 : 11)) {
                        throw new IOException("Invalid GIF extension header size");
                    }
                    byte[] value = input.readBytes(headerSize);
                    output.write(headerSize);
                    output.write(value);
                    copySubBlocks(input, output, scratch);
                } else {
                    // Other labels are copied as raw sub-blocks; a null output makes copySubBlocks
                    // read without writing.
                    copySubBlocks(input, keep ? output : null, scratch);
                }
            } else {
                throw new IOException("Unexpected GIF block marker");
            }
        }
    }

    private static boolean copySubBlocks(
            GifInputReader input, OutputStream output, byte[] scratch)
            throws IOException {
        // Writes each size byte, including the final zero terminator, before its data; a sub-block
        // holds at most 255 bytes, which is the length of scratch.
        boolean dataPresent = false;
        while (true) {
            int size = input.readRequired();
            if (output != null) output.write(size);
            if (size == 0) return dataPresent;
            input.readFully(scratch, size);
            if (output != null) output.write(scratch, 0, size);
            dataPresent = true;
        }
    }

    private static int readUint16(byte[] input, int offset) {
        return (input[offset] & 0xFF)
                | ((input[offset + 1] & 0xFF) << 8);
    }

    private static int paletteSize(byte packed) {
        // The low three bits n give 2^(n+1) entries of three bytes: n=0 is 6 bytes, n=7 is 768.
        return 3 * (1 << ((packed & 0x07) + 1));
    }

    private static final class GifInputReader {
        private final InputStream input;
        private long consumed;

        GifInputReader(InputStream input) {
            this.input = input;
        }

        int read() throws IOException {
            int value = input.read();
            // Counts every non-EOF byte; readFully counts its bulk reads and its single-byte
            // fallback comes through here, so the total covers all consumed input.
            if (value != -1 && ++consumed > MAX_GIF_BYTES) {
                throw new IOException("GIF input too large");
            }
            return value;
        }

        int readRequired() throws IOException {
            int value = read();
            if (value == -1) throw new IOException("Truncated GIF");
            return value;
        }

        byte[] readBytes(int length) throws IOException {
            byte[] bytes = new byte[length];
            readFully(bytes, length);
            return bytes;
        }

        void readFully(byte[] target, int length) throws IOException {
            int offset = 0;
            while (offset < length) {
                int read = input.read(target, offset, length - offset);
                if (read < 0) throw new IOException("Truncated GIF");
                if (read == 0) {
                    // Some streams may not make forward progress with bulk
                    // reads; fall back to a single blocking byte read so the
                    // loop always advances.
                    target[offset++] = (byte) readRequired();
                    continue;
                }
                consumed += read;
                if (consumed > MAX_GIF_BYTES) {
                    throw new IOException("GIF input too large");
                }
                offset += read;
            }
        }
    }
}
