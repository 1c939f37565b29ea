/*
 * Small text helpers: the clamp overloads bound a number to a range, and highlight returns a copy
 * of a string in which every regular-expression match of a keyword is painted in one fixed
 * foreground color.
 */
package com.jalrino.talk.utils;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HighlightUtils {

    /**
     * Returns the value clamped to the range [min, max].
     */
    public static int clamp(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    /**
     * Returns the value clamped to the range [min, max].
     */
    public static long clamp(long value, long min, long max) {
        return Math.min(Math.max(value, min), max);
    }

    /**
     * Same bounding as the int and long versions; when min exceeds max the result is max, because
     * the outer Math.min wins.
     */
    public static float clamp(float value, float min, float max) {
        return Math.min(Math.max(value, min), max);
    }

    public static Spanned highlight(String text, String keyWord) {
        SpannableString spannableString = new SpannableString(text);
        // The keyword is compiled as a regular expression, so characters such as '.' or '+' act as
        // pattern syntax rather than literal text.
        Pattern pattern = Pattern.compile(keyWord);
        Matcher matcher = pattern.matcher(spannableString);

        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#398EFB")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannableString;

    }
}
