/*
 * Computes MD5 digests as hex strings for three inputs: a byte array, a string's UTF-8 bytes, or a
 * file's contents read in 4096-byte chunks. The byte and string forms rethrow any failure as a
 * RuntimeException. The file form prints the error and returns null instead.
 */
package com.jalrino.talk.ui.account;

import com.netease.nim.uikit.common.util.string.HexDump;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

public class Md5Util {
    public Md5Util() {
    }

    /**
     * Hashes the whole array in one digest call and hex-encodes the 16-byte result with
     * HexDump.toHex.
     */
    public static String md5Hex(byte[] data) {
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(data);
            return HexDump.toHex(bytes);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    public static String md5Hex(String str) {
        // Blank input, such as null or "  ", returns null. Otherwise the untrimmed text is hashed,
        // so " a" and "a" give different digests.
        if (str != null && str.trim().length() >= 1) {
            try {
                return md5Hex(str.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e.getMessage(), e);
            }
        } else {
            return null;
        }
    }

    public static String md5FileHex(String file) {
        String md5 = null;
        BufferedInputStream bis = null;
        byte[] buffer = new byte[4096];

        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            bis = new BufferedInputStream(new FileInputStream(file));

            int len;
            // read returns -1 at end of file, which ends the loop. Any exception, such as a
            // missing file, is printed and leaves md5 null.
            while((len = bis.read(buffer)) > 0) {
                messageDigest.update(buffer, 0, len);
            }

            bis.close();
            byte[] result = messageDigest.digest();
            md5 = HexDump.toHex(result);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        return md5;
    }
}
