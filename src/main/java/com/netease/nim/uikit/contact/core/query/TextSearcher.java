package com.netease.nim.uikit.contact.core.query;

import android.text.TextUtils;

import java.util.Locale;

/**
 * Matches a name against a search query: a plain substring of the name, a substring of its
 * full pinyin, a prefix of its pinyin initials, or, for a T9 (digits) query, the digits of its
 * full pinyin or initials on a phone keypad.
 */
public class TextSearcher {

    public static boolean contains(boolean t9, String contact, String query) {
        if (TextUtils.isEmpty(contact) || query == null) {
            return false;
        }
        String name = contact.toLowerCase(Locale.ROOT);
        String q = query.toLowerCase(Locale.ROOT);
        if (name.contains(q)) {
            return true;
        }
        String pinyin = PinYin.getPinYin(contact);
        String initials = PinYin.getInitials(contact);
        if (t9) {
            return toT9(pinyin).contains(q) || toT9(initials).startsWith(q);
        }
        return pinyin.contains(q) || initials.startsWith(q);
    }

    private static String toT9(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            sb.append(t9Digit(text.charAt(i)));
        }
        return sb.toString();
    }

    private static char t9Digit(char c) {
        if (c >= '0' && c <= '9') {
            return c;
        }
        switch (c) {
            case 'a': case 'b': case 'c': return '2';
            case 'd': case 'e': case 'f': return '3';
            case 'g': case 'h': case 'i': return '4';
            case 'j': case 'k': case 'l': return '5';
            case 'm': case 'n': case 'o': return '6';
            case 'p': case 'q': case 'r': case 's': return '7';
            case 't': case 'u': case 'v': return '8';
            case 'w': case 'x': case 'y': case 'z': return '9';
            default: return ' ';
        }
    }
}
