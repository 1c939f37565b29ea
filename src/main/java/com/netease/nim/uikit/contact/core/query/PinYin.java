package com.netease.nim.uikit.contact.core.query;

import android.content.Context;
import android.text.TextUtils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import java.util.Locale;

/**
 * Pinyin of Chinese text through pinyin4j: lower case, no tone marks, "v" for ü. Characters
 * without a reading (Latin letters, digits, symbols) are kept as they are, lower-cased.
 */
public class PinYin {

    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /**
     * pinyin4j reads its large table on first use; this loads it on a background thread at
     * start-up, so the first search or sort does not pay for it.
     */
    public static void init(Context context) {
        Thread loader = new Thread(() -> syllable('中'), "pinyin-init");
        loader.setDaemon(true);
        loader.start();
    }

    /** The whole text as pinyin syllables run together: "张三a" gives "zhangsana". */
    public static String getPinYin(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            String syllable = syllable(c);
            sb.append(syllable != null ? syllable : String.valueOf(c).toLowerCase(Locale.ROOT));
        }
        return sb.toString();
    }

    /** The first letter of each character's pinyin: "张三a" gives "zsa". */
    static String getInitials(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            String syllable = syllable(c);
            String part = syllable != null ? syllable : String.valueOf(c).toLowerCase(Locale.ROOT);
            if (!part.isEmpty()) {
                sb.append(part.charAt(0));
            }
        }
        return sb.toString();
    }

    /** The first reading of a Chinese character, or null for anything else. */
    static String syllable(char c) {
        if (c < 0x4E00 || c > 0x9FFF) {
            return null;
        }
        try {
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            return readings != null && readings.length > 0 ? readings[0] : null;
        } catch (Exception e) {
            return null;
        }
    }
}
