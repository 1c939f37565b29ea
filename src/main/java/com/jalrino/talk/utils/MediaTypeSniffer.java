/*
 * Decides from a file's leading bytes whether it carries a known image or video signature.
 * isMediaFile reads at most the first 64 bytes and tests them with two helpers that compare a byte
 * range at a fixed offset. Each helper returns false when fewer bytes were read than its pattern
 * needs. With imageOnly set, only image signatures count; otherwise only the video-container
 * checks run, so an image file returns false in that mode.
 */
package com.jalrino.talk.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public final class MediaTypeSniffer {

    private MediaTypeSniffer() {
    }

    public static boolean isMediaFile(File file, boolean imageOnly)
            throws IOException {
        if (file == null || !file.isFile() || file.length() == 0L) {
            return false;
        }
        byte[] header = new byte[64];
        int length = 0;
        // The loop is needed because read may return fewer bytes than requested. It stops at end
        // of file. For files shorter than 64 bytes the unused tail stays zero, and the length
        // checks in the helpers keep that tail from being matched.
        try (FileInputStream input = new FileInputStream(file)) {
            while (length < header.length) {
                int count = input.read(header, length, header.length - length);
                if (count <= 0) {
                    break;
                }
                length += count;
            }
        }
        if (imageOnly) {
            // In Java, && binds tighter than ||. Each "RIFF" test therefore pairs with the
            // offset-8 test after it, and "ftyp" pairs with the parenthesised brand list. The byte
            // signatures checked are JPEG (FF D8 FF), the eight-byte PNG header, and BMP ("BM").
            return startsWithBytes(header, length, 0, 0xFF, 0xD8, 0xFF)
                    || startsWithBytes(header, length, 0, 0x89, 0x50, 0x4E,
                    0x47, 0x0D, 0x0A, 0x1A, 0x0A)
                    || startsWithAscii(header, length, 0, "")
                    || startsWithAscii(header, length, 0, "")
                    || startsWithAscii(header, length, 0, "RIFF")
                    && startsWithAscii(header, length, 8, "")
                    || startsWithBytes(header, length, 0, 0x42, 0x4D)
                    || startsWithAscii(header, length, 4, "ftyp")
                    && (startsWithAscii(header, length, 8, "heic")
                    || startsWithAscii(header, length, 8, "heix")
                    || startsWithAscii(header, length, 8, "")
                    || startsWithAscii(header, length, 8, "avif"));
        }
        // Because of the parentheses, the length >= 12 guard covers only the ftyp group; the other
        // alternatives rely on the helpers' own length checks. The remaining byte and ASCII checks
        // are the EBML header used by Matroska/WebM, RIFF with "AVI ", the MPEG program-stream
        // pack header and the MPEG video sequence header.
        return length >= 12
                && (startsWithAscii(header, length, 4, "ftyp")
                && (startsWithAscii(header, length, 8, "iso")
                || startsWithAscii(header, length, 8, "")
                || startsWithAscii(header, length, 8, "")
                || startsWithAscii(header, length, 8, "")
                || startsWithAscii(header, length, 8, "")
                || startsWithAscii(header, length, 8, "")
                || startsWithAscii(header, length, 8, "")))
                || startsWithBytes(header, length, 0, 0x1A, 0x45, 0xDF, 0xA3)
                || startsWithAscii(header, length, 0, "RIFF")
                && startsWithAscii(header, length, 8, "AVI ")
                || startsWithBytes(header, length, 0, 0x00, 0x00, 0x01, 0xBA)
                || startsWithBytes(header, length, 0, 0x00, 0x00, 0x01, 0xB3);
    }

    /**
     * Each byte is masked to 0–255 before comparing with a char, so only Latin-1 characters can
     * match. Without the mask, a byte such as 0x89 would compare as -119.
     */
    private static boolean startsWithAscii(byte[] header, int length,
                                           int offset, String value) {
        if (offset + value.length() > length) {
            return false;
        }
        for (int index = 0; index < value.length(); index++) {
            if ((header[offset + index] & 0xFF) != value.charAt(index)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The varargs hold unsigned values from 0 to 255, compared against the masked header bytes.
     */
    private static boolean startsWithBytes(byte[] header, int length,
                                           int offset, int... value) {
        if (offset + value.length > length) {
            return false;
        }
        for (int index = 0; index < value.length; index++) {
            if ((header[offset + index] & 0xFF) != value[index]) {
                return false;
            }
        }
        return true;
    }
}
