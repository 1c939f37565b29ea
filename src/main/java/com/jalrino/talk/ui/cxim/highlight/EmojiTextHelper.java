/*
 * Shows text with emoticons replaced by images and supports emoji in edit fields. setEmojiText
 * renders a fixed TextView. bindEmojiInput keeps an EditText's images in step with its text by
 * rebuilding EmojiSpans after every edit. showEmojiPicker opens a grid dialog, and the chosen
 * emoji is inserted at the cursor with insertText, which triggers that rebuild when the field is
 * bound. All of them size the images with getEmojiScale, so emoji grow with the text.
 */
package com.jalrino.talk.ui.cxim.highlight;

import android.app.Activity;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.netease.nim.uikit.session.emoji.EmojiManager;
import com.netease.nim.uikit.session.emoji.MoonUtil;

public final class EmojiTextHelper {
    private EmojiTextHelper() {}

    private static float getEmojiScale(TextView textView) {
        // The scale is 0.45 times the text size relative to 16dp, and never below 0.45. For
        // example, 48px text at density 2 gives 48/32 = 1.5 and a scale of 0.675, while 24px text
        // is clamped to 0.45.
        float textDensity = Math.max(1f, textView.getTextSize() / (16f * textView.getResources().getDisplayMetrics().density));
        return 0.45f * textDensity;
    }

    public static void setEmojiText(TextView textView, String text) {
        textView.setText(MoonUtil.replaceEmoticons(textView.getContext(), text, getEmojiScale(textView), 0));
    }

    static void bindEmojiInput(EditText editText) {
        replaceEmojiSpans(editText, editText.getText());
        editText.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override public void afterTextChanged(Editable s) { replaceEmojiSpans(editText, s); }
        });
    }

    /**
     * Only EmojiSpans are removed, so other spans stay in place. ImageSpan positions from a
     * freshly rendered copy are then applied as EmojiSpans, and they line up only while that copy
     * keeps the text's length. Setting spans changes no characters, so calling this from
     * afterTextChanged does not loop.
     */
    static void replaceEmojiSpans(EditText editText, Editable editable) {
        EmojiSpan[] oldSpans = editable.getSpans(0, editable.length(), EmojiSpan.class);
        for (EmojiSpan span : oldSpans) editable.removeSpan(span);
        SpannableString withEmoji = MoonUtil.replaceEmoticons(editText.getContext(), editable.toString(), getEmojiScale(editText), 0);
        ImageSpan[] spans = withEmoji.getSpans(0, withEmoji.length(), ImageSpan.class);
        for (ImageSpan span : spans) {
            editable.setSpan(new EmojiSpan(span.getDrawable()),
                    withEmoji.getSpanStart(span), withEmoji.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * With no selection the value is appended at the end. A reversed selection such as 5 to 2 is
     * swapped, so the range 2 to 5 is replaced.
     */
    static void insertText(EditText editText, String value) {
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        if (start < 0 || end < 0) {
            start = end = editText.length();
        } else {
            if (start > end) { int temp = start; start = end; end = temp; }
        }
        editText.getText().replace(start, end, value);
    }

    static void showEmojiPicker(final Activity activity, final EditText editText) {
        int count = EmojiManager.getDisplayCount();
        final String[] items = new String[count];
        for (int i = 0; i < count; i++) items[i] = EmojiManager.getDisplayText(i);
        GridView gridView = new GridView(activity);
        gridView.setNumColumns(GridView.AUTO_FIT);
        gridView.setColumnWidth(HighlightViewFactory.dp(activity, 48));
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.setHorizontalSpacing(HighlightViewFactory.dp(activity, 4));
        gridView.setVerticalSpacing(HighlightViewFactory.dp(activity, 4));
        int padding = HighlightViewFactory.dp(activity, 16);
        gridView.setPadding(padding, padding, padding, padding);
        gridView.setClipToPadding(false);
        // Cells reuse convertView when it is a TextView and show each emoji as its rendered image,
        // with the raw text as the content description.
        gridView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
                view.setLayoutParams(new android.widget.AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        HighlightViewFactory.dp(activity, 48)));
                view.setGravity(Gravity.CENTER);
                view.setPadding(0, 0, 0, 0);
                view.setTextSize(20f);
                view.setSingleLine(true);
                setEmojiText(view, items[position]);
                view.setContentDescription(items[position]);
                TypedValue outValue = new TypedValue();
                // The theme's selectable background is applied only when the attribute resolves to
                // a resource.
                if (activity.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
                        && outValue.resourceId != 0) {
                    view.setBackgroundResource(outValue.resourceId);
                }
                return view;
            }
        });
        // The grid is capped at the smaller of 320dp and 45% of the screen height. On a 2000px
        // screen where dp(activity, 320) returns 960, the cap is 900px.
        int panelMaxHeight = HighlightViewFactory.dp(activity, 320);
        int screenMaxHeight = Math.round(activity.getResources().getDisplayMetrics().heightPixels * 0.45f);
        FrameLayout content = new FrameLayout(activity);
        content.addView(gridView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                Math.min(panelMaxHeight, screenMaxHeight)));
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("基础表情")
                .setView(content)
                .setNegativeButton("取消", null)
                .create();
        // The listener is attached after the dialog is created, so it can dismiss the dialog once
        // the chosen text is inserted.
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            insertText(editText, items[position]);
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * A private span type lets replaceEmojiSpans remove exactly the spans it added; the images are
     * aligned to the bottom of the line.
     */
    private static final class EmojiSpan extends ImageSpan {
        EmojiSpan(android.graphics.drawable.Drawable drawable) { super(drawable, DynamicDrawableSpan.ALIGN_BOTTOM); }
    }
}
