package com.netease.nim.uikit.common.util.string;

public class HexDump {

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /** Lower-case hex text of the bytes, two digits per byte; null gives null. */
    public static String toHex(byte[] data) {
        if (data == null) {
            return null;
        }
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            out[i * 2] = HEX_DIGITS[(data[i] >> 4) & 0x0f];
            out[i * 2 + 1] = HEX_DIGITS[data[i] & 0x0f];
        }
        return new String(out);
    }
}
