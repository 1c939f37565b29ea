package com.netease.nim.uikit.common.util.string;

public class StringUtil {

    /**
     * Counts characters the way message limits do: each ASCII character counts 1 and every
     * other character counts 2.
     */
    public static int counterChars(String str) {
        if (str == null || str.isEmpty()) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < str.length(); i++) {
            count += str.charAt(i) < 0x80 ? 1 : 2;
        }
        return count;
    }

    /** Removes spaces, tabs and line breaks; null gives null. */
    public static String removeBlanks(String content) {
        if (content == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(content.length());
        for (int i = 0; i < content.length(); i++) {
            char c = content.charAt(i);
            if (c != ' ' && c != '\t' && c != '\n' && c != '\r') {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
