/*
 * Binds a highlight item whose body comes from ImageResult.fromContent over the content type and
 * content. Title, intro and body text show only when non-blank. An image, when present, loads with
 * Glide and opens a single-image full-screen preview through PictureSelector when tapped. The
 * image view is cleared and its listener removed on every bind, so a recycled view starts empty.
 */
package com.jalrino.talk.ui.chat;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.jalrino.talk.R;
import com.jalrino.talk.bean.TribeHighlightMsgBean;
import com.jalrino.talk.ui.cxim.highlight.EmojiTextHelper;
import com.netease.nim.uikit.glide.GlideEngine;

import java.util.Collections;

public final class ContentHighlightBinder {
    private ContentHighlightBinder() {}

    public static void bindContent(View holder, TribeHighlightMsgBean.ListBean bean) {
        TextView titleTextView = holder.findViewById(R.id.highlightTitleTextView);
        TextView introTextView = holder.findViewById(R.id.highlightIntroTextView);
        TextView contentTextView = holder.findViewById(R.id.contentTextView);
        bindContentText(titleTextView, bean.getTitle());
        bindContentText(introTextView, bean.getIntro());
        ImageResult result = ImageResult.fromContent(bean.getContent_type(), bean.getContent());
        ImageView imageView = holder.findViewById(R.id.highlightImageView);
        Glide.with(imageView).clear(imageView);
        imageView.setOnClickListener(null);
        imageView.setVisibility(result.imageUrl.isEmpty() ? View.GONE : View.VISIBLE);
        // Unlike HighlightBinder, the body text here is shown whenever it is non-empty, whatever
        // the intro holds.
        contentTextView.setVisibility(!result.text.isEmpty() ? View.VISIBLE : View.GONE);
        EmojiTextHelper.setEmojiText(contentTextView, result.text);
        if (!result.imageUrl.isEmpty()) {
            imageView.setContentDescription("精华图片，点击查看大图");
            Glide.with(imageView)
                    .load(result.imageUrl)
                    .placeholder(R.drawable.image_chat_placeholder)
                    .error(R.drawable.image_chat_placeholder)
                    .into(imageView);
            imageView.setOnClickListener(v -> {
                // Unwrap to the hosting Activity
                Context context = imageView.getContext();
                // Activity is itself a ContextWrapper, so the loop stops at the first Activity or
                // at a context that is not a wrapper.
                while (context instanceof ContextWrapper && !(context instanceof Activity)) {
                    context = ((ContextWrapper) context).getBaseContext();
                }
                // The preview needs a live Activity; a tap on a view hosted outside one, or while
                // it is finishing, does nothing.
                if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
                    return;
                }
                LocalMedia mediaItem = new LocalMedia();
                // The remote image URL serves as the media path, with a wildcard image MIME type,
                // and is the only preview item, at index 0.
                mediaItem.setPath(result.imageUrl);
                mediaItem.setMimeType("image/*");
                PictureSelector.create((Activity) context)
                        .openGallery(PictureMimeType.ofImage())
                        .isGif(true)
                        .imageEngine(GlideEngine.createGlideEngine())
                        .openExternalPreview(0, Collections.singletonList(mediaItem));
            });
        }
    }

    private static void bindContentText(TextView textView, String text) {
        EmojiTextHelper.setEmojiText(textView, text);
        textView.setVisibility(text != null && !text.trim().isEmpty() ? View.VISIBLE : View.GONE);
    }
}
