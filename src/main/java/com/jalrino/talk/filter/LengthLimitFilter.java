package com.jalrino.talk.filter;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Caps the text by weighted length rather than by chars: a character outside ASCII (for example
 * a Chinese one) counts 2 and an ASCII one counts 1, so a limit of 32 allows 32 letters or 16
 * Chinese characters. Input that would pass the limit is cut at the last character that fits.
 */
public class LengthLimitFilter implements InputFilter {
    private final int maxLength;

    public LengthLimitFilter(int maxLength) {
        this.maxLength = maxLength;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        int keep = maxLength - (weight(dest, 0, dstart) + weight(dest, dend, dest.length()));
        if (keep <= 0) {
            return "";
        }
        if (weight(source, start, end) <= keep) {
            return null;
        }
        int used = 0;
        int i = start;
        while (i < end) {
            int w = weightOf(source.charAt(i));
            if (used + w > keep) {
                break;
            }
            used += w;
            i++;
        }
        // Does not split a surrogate pair.
        if (i > start && Character.isHighSurrogate(source.charAt(i - 1))) {
            i--;
        }
        return source.subSequence(start, i);
    }

    private static int weight(CharSequence text, int from, int to) {
        int sum = 0;
        for (int i = from; i < to; i++) {
            sum += weightOf(text.charAt(i));
        }
        return sum;
    }

    private static int weightOf(char c) {
        return c < 128 ? 1 : 2;
    }
}
