/*
 * Fills a highlight item view from a TribeHighlightMsgBean.ListBean. Title and intro are capped at
 * two lines, a three-line summary shows only when there is no intro, and an optional image loads
 * through Glide. Every view is reset on each bind, so a recycled view never keeps a previous
 * item's image or click listener.
 */
package com.jalrino.talk.ui.chat;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalrino.talk.R;
import com.jalrino.talk.bean.TribeHighlightMsgBean;
import com.jalrino.talk.ui.cxim.highlight.EmojiTextHelper;

public final class HighlightBinder {
    private HighlightBinder() {}

    public static void bindHighlight(View holder, TribeHighlightMsgBean.ListBean bean) {
        TextView titleTextView = holder.findViewById(R.id.highlightTitleTextView);
        TextView introTextView = holder.findViewById(R.id.highlightIntroTextView);
        TextView contentTextView = holder.findViewById(R.id.contentTextView);
        bindHighlightText(titleTextView, bean.getTitle(), 2);
        bindHighlightText(introTextView, bean.getIntro(), 2);
        HighlightSummary summary = HighlightSummary.fromMessage(bean);
        contentTextView.setMaxLines(3);
        contentTextView.setEllipsize(TextUtils.TruncateAt.END);
        boolean hasIntro = bean.getIntro() != null && !bean.getIntro().trim().isEmpty();
        // The summary stands in for the intro: it is hidden whenever the intro has visible text or
        // the summary text is empty.
        contentTextView.setVisibility(!hasIntro && !summary.text.isEmpty() ? View.VISIBLE : View.GONE);
        EmojiTextHelper.setEmojiText(contentTextView, summary.text);
        ImageView highlightImageView = holder.findViewById(R.id.highlightImageView);
        // Clearing first cancels any load still running for this view, so a late image from an
        // earlier bind cannot appear here.
        Glide.with(highlightImageView).clear(highlightImageView);
        highlightImageView.setOnClickListener(null);
        highlightImageView.setVisibility(summary.imageUrl.isEmpty() ? View.GONE : View.VISIBLE);
        if (!summary.imageUrl.isEmpty()) {
            highlightImageView.setContentDescription("精华图片，点击阅读详情");
            Glide.with(highlightImageView)
                    .load(summary.imageUrl)
                    .placeholder(R.drawable.image_chat_placeholder)
                    .error(R.drawable.image_chat_placeholder)
                    .into(highlightImageView);
        }
    }

    private static void bindHighlightText(TextView textView, String text, int maxLines) {
        textView.setMaxLines(maxLines);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        EmojiTextHelper.setEmojiText(textView, text);
        // Visibility follows the trimmed text, so null or whitespace-only values hide the view.
        textView.setVisibility(text != null && !text.trim().isEmpty() ? View.VISIBLE : View.GONE);
    }
}
