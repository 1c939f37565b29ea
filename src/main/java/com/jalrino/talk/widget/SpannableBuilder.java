/*
 * Extends SpannableStringBuilder so appends return this subclass for chaining and a null append is
 * ignored.
 */
package com.jalrino.talk.widget;

import android.text.SpannableStringBuilder;

public class SpannableBuilder extends SpannableStringBuilder {
    public SpannableBuilder() {
        super("");
    }

    public SpannableBuilder(CharSequence text) {
        super(text, 0, text.length());
    }

    public SpannableBuilder(CharSequence text, int start, int end) {
        super(text, start, end);
    }

    @Override
    public SpannableBuilder append(CharSequence text) {
        if (text == null) {
            return this;
        }
        int start = length();
        // Inserting at the end through replace appends the text together with any spans it
        // carries.
        return (SpannableBuilder) replace(start, start, text, 0, text.length());
    }

    @Override
    public SpannableBuilder append(CharSequence text, Object what, int flags) {
        if (text == null) {
            return this;
        }
        // The span covers just the new text: appending "cd" to "ab" sets it on 2 to 4.
        int start = length();
        append(text);
        setSpan(what, start, length(), flags);
        return this;
    }
}
