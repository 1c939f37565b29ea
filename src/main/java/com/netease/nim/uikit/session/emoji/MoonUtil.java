package com.netease.nim.uikit.session.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;

/**
 * Replaces emoji tags ("[微笑]") in text with ImageSpans of the emoji's image. The image is the
 * 48dp emoji scaled by the given factor (0.6 by default, 0.45 for the small form).
 */
public class MoonUtil {

    private static final float DEF_SCALE = 0.6f;
    private static final float SMALL_SCALE = 0.45f;

    public static void identifyFaceExpression(Context context, View textView, String value, int align) {
        identifyFaceExpression(context, textView, value, align, DEF_SCALE);
    }

    public static void identifyFaceExpressionSmall(Context context, View textView, String value, int align) {
        identifyFaceExpression(context, textView, value, align, SMALL_SCALE);
    }

    /** Sets value on the TextView with its emoji tags drawn as images. */
    public static void identifyFaceExpression(Context context, View textView, String value, int align, float scale) {
        if (!(textView instanceof TextView)) {
            return;
        }
        ((TextView) textView).setText(replaceEmoticons(context, value, scale, align));
    }

    /**
     * A copy of text (keeping its spans) with every emoji tag covered by an ImageSpan; align is
     * an ImageSpan alignment (ALIGN_BOTTOM = 0).
     */
    public static SpannableString replaceEmoticons(Context context, CharSequence text, float scale, int align) {
        if (text == null) {
            text = "";
        }
        SpannableString spannable = new SpannableString(text);
        Matcher matcher = EmojiManager.getPattern().matcher(text);
        while (matcher.find()) {
            Drawable drawable = getEmotDrawable(context, matcher.group(), scale);
            if (drawable != null) {
                spannable.setSpan(new ImageSpan(drawable, align), matcher.start(), matcher.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    /**
     * Covers the emoji tags inside the changed range [start, start + count) of an edited text
     * with image spans; a tag that only partly lies in the range is left as text.
     */
    public static void replaceEmoticons(Context context, Editable editable, int start, int count) {
        if (context == null || editable == null || count <= 0 || start < 0 || editable.length() < start + count) {
            return;
        }
        CharSequence part = editable.subSequence(start, start + count);
        Matcher matcher = EmojiManager.getPattern().matcher(part);
        while (matcher.find()) {
            int from = start + matcher.start();
            int to = start + matcher.end();
            Drawable drawable = getEmotDrawable(context, matcher.group(), DEF_SCALE);
            if (drawable != null) {
                editable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), from, to,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    private static Drawable getEmotDrawable(Context context, String tag, float scale) {
        if (context == null || !EmojiManager.isEmoji(tag)) {
            return null;
        }
        Drawable drawable = EmojiManager.getDrawable(context, tag);
        if (drawable != null) {
            int width = Math.max(1, (int) (drawable.getIntrinsicWidth() * scale));
            int height = Math.max(1, (int) (drawable.getIntrinsicHeight() * scale));
            drawable.setBounds(0, 0, width, height);
        }
        return drawable;
    }
}
