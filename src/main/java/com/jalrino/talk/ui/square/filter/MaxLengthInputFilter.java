package com.jalrino.talk.ui.square.filter;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;

import com.jalrino.common.utils.ToastUtils;

/**
 * Keeps a text field at most maxLength characters long: input past the limit is cut off and a
 * toast tells the user the limit.
 */
public class MaxLengthInputFilter implements InputFilter {
    private final int maxLength;
    private final Context context;

    public MaxLengthInputFilter(int maxLength, Context context) {
        this.maxLength = maxLength;
        this.context = context;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        int keep = maxLength - (dest.length() - (dend - dstart));
        if (keep >= end - start) {
            return null;
        }
        ToastUtils.show("最多输入" + maxLength + "个字");
        if (keep <= 0) {
            return "";
        }
        return source.subSequence(start, start + keep);
    }
}
