/*
 * Shows a compact preview of a quoted message: a horizontal row with an optional thumbnail box and
 * two lines of text, whose child views are built once and then reused. bind() first clears
 * everything left by the previous quote, then resolves which quote to show (the public form, a
 * local source, or a placeholder marked unresolved) and may ask ManagementRepository to verify it.
 * It then paints a rounded, rippled background by direction, writes the summary with emoji and a
 * bold prefix, and, when the content has a rich card, shows a thumbnail with a per-type fallback
 * image.
 */
package com.jalrino.talk.ui.design;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.cxim.conversation.fragment.ConversationFragment;
import com.jalrino.talk.ui.management.ManagementRepository;
import com.jalrino.talk.utils.MessageContentParser;
import com.jalrino.talk.utils.RichCard;
import com.netease.nim.uikit.glide.ImageLoaderUtils;
import com.netease.nim.uikit.session.emoji.MoonUtil;

public final class ChatQuotePreviewView extends LinearLayout {
    /**
     * All four child views stay null until initViews runs on the first bind that gets a quote;
     * contentText being non-null is what marks them as built.
     */
    private FrameLayout container;
    private ImageView thumbnail;
    private ImageView playIcon;
    private TextView contentText;

    public ChatQuotePreviewView(Context context) {
        this(context, null);
    }

    /**
     * Only the row's orientation, padding and 44dp minimum height are set here; children are added
     * lazily by initViews.
     */
    public ChatQuotePreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(dpToPx(12), dpToPx(8), dpToPx(12), dpToPx(8));
        setMinimumHeight(dpToPx(44));
    }

    /**
     * Click and long-click listeners are cleared on every call, so callers must attach theirs
     * after binding.
     */
    public void bind(MessageContentParser quote, Fragment fragment, boolean outgoing) {
        setOnClickListener(null);
        setOnLongClickListener(null);
        // A view that was never built and gets no quote is hidden without creating any children.
        if (quote == null && contentText == null) {
            setContentDescription(null);
            setVisibility(GONE);
            return;
        }
        initViews();
        if (ImageLoaderUtils.assertValidRequest(getContext())) Glide.with(this).clear(thumbnail);
        // Every part is reset before the new quote is applied, so a reused view never keeps the
        // previous quote's image, play icon, text or description.
        thumbnail.setImageDrawable(null);
        container.setVisibility(GONE);
        playIcon.setVisibility(GONE);
        contentText.setText("");
        setContentDescription(null);
        setVisibility(quote == null ? GONE : VISIBLE);
        if (quote == null) return;
        boolean conversation = fragment instanceof ConversationFragment;
        // For conversation type 1, asPublic() replaces the quote, and everything after this uses
        // the replacement.
        if (conversation && ((ConversationFragment) fragment).getConvType() == 1) {
            quote = quote.asPublic();
        }
        // A verification request is sent only for group quotes whose status is "unresolved" and
        // only while the fragment is attached.
        if (!quote.groupId.isEmpty() && "unresolved".equals(quote.getStatus()) && fragment != null && fragment.isAdded()) {
            ManagementRepository.getOrCreate(getContext()).verifyQuote(quote.groupId, quote.messageId);
        }
        // For conversation type 0, a quote with a message id but no group id is looked up locally;
        // on a miss, verification is requested and the quote is rewritten with an empty group id
        // and "unresolved" status.
        if (conversation && ((ConversationFragment) fragment).getConvType() == 0 && quote.groupId.isEmpty() && !quote.messageId.isEmpty()) {
            String conversationId = ((ConversationFragment) fragment).getTarget();
            ManagementRepository repository = ManagementRepository.getOrCreate(getContext());
            MessageContentParser local = repository.resolveMessage(conversationId, quote);
            if (local != null) {
                quote = local;
            } else {
                repository.verifyPrivateQuote(conversationId, quote.messageId);
                quote = quote.withStatus("", quote.messageId, "unresolved");
            }
        }
        // Content is read after any swap, so a locally found source supplies the text and card
        // shown.
        MessageContentParser content = quote.getContent();

        int background = ContextCompat.getColor(getContext(), outgoing ? R.color.im_quote_outgoing_background : R.color.im_quote_incoming_background);
        GradientDrawable surface = new GradientDrawable();
        surface.setColor(background);
        surface.setCornerRadius(dpToPx(8));
        int active = ContextCompat.getColor(getContext(), outgoing ? R.color.im_on_message_outgoing : R.color.im_primary);
        // Ripple uses the accent color at a low alpha.
        setBackground(new RippleDrawable(ColorStateList.valueOf((active & 0x00FFFFFF) | (0x18 << 24)), surface, null));
        contentText.setTextColor(ContextCompat.getColor(getContext(), outgoing ? R.color.im_quote_outgoing_text : R.color.im_quote_incoming_text));

        String summary = content.summary(72);
        // MoonUtil writes the summary into contentText, and the text is read back so the bold span
        // is added on top of whatever it produced.
        MoonUtil.identifyFaceExpressionSmall(getContext(), contentText, summary, 0);
        CharSequence value = contentText.getText();
        Spannable text = value instanceof Spannable ? (Spannable) value : new SpannableString(value);
        // Everything up to and including the first separator character is bolded; with the
        // separator at index 4, characters 0 to 4 turn bold, and a separator at index 0 or none
        // leaves the text plain.
        int separator = summary.indexOf(0xFF1A);
        if (separator > 0)
            text.setSpan(new StyleSpan(Typeface.BOLD), 0, separator + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentText.setText(text);
        // The description joins the open-action string and the plain summary, without the spans.
        setContentDescription(getContext().getString(R.string.chat_quote_open) + "\uff0c" + summary);

        RichCard card = content.richCard;
        if (card != null) {
            container.setVisibility(VISIBLE);
            int fallback = R.drawable.ic_im_image;
            // Cards without an asset id use their thumb URL directly; otherwise QuoteActionHandler
            // resolves the URL.
            String url = card.assetId.isEmpty() ? card.thumb : QuoteActionHandler.resolveQuoteText(fragment, content, card);
            // Type 6 also shows the play icon and uses the video file fallback.
            if (card.type == 6) {
                playIcon.setVisibility(VISIBLE);
                fallback = R.mipmap.ic_file_type_video;
            }
            // Type 13 uses the sticker placeholder and, when there is no asset id, a sticker URL
            // resolved from card.media.
            if (card.type == 13) {
                fallback = R.mipmap.icon_stiker_placeholder;
                if (card.assetId.isEmpty()) {
                    url = StickerResolver.resolveStickerUrl(getContext(), card.media);
                }
            }
            if (card.type == 17) {
                fallback = R.mipmap.link;
            }
            // Types 10 and 16 fall back to the colored avatar for card.target.
            if (card.type == 10 || card.type == 16) {
                fallback = AvatarLoader.avatarResource(card.target, false);
            }
            // Type 14 picks its fallback from card.value: 2 gives scissors, 3 gives paper, and any
            // other value gives rock.
            if (card.type == 14) {
                if (card.value == 2) fallback = R.drawable.message_view_scissors;
                else if (card.value == 3) fallback = R.drawable.message_view_paper;
                else fallback = R.drawable.message_view_rock;
            }
            // The fallback is shown at once, so the box is never empty when the URL is empty or no
            // load is made.
            thumbnail.setImageResource(fallback);
            if (!url.isEmpty() && ImageLoaderUtils.assertValidRequest(getContext())) {
                // Stickers load without the rounded-corner transform; every other type is rounded
                // to 6dp.
                if (card.type == 13) {
                    Glide.with(this).load(url).dontTransform().placeholder(fallback).error(fallback).into(thumbnail);
                } else {
                    Glide.with(this).load(url).transform(new CenterCrop(), new RoundedCorners(dpToPx(6)))
                            .placeholder(fallback).error(fallback).into(thumbnail);
                }
            }
        }
    }

    /**
     * Guarded by contentText, so repeated binds never add the children twice.
     */
    private void initViews() {
        if (contentText != null) return;
        Context context = getContext();
        container = new FrameLayout(context);
        // The thumbnail box is 48dp square with a 10dp end margin before the text.
        LayoutParams thumbnailParams = new LayoutParams(dpToPx(48), dpToPx(48));
        thumbnailParams.setMarginEnd(dpToPx(10));
        addView(container, thumbnailParams);
        thumbnail = new ImageView(context);
        thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The thumbnail fills the box and the play icon sits centered over it.
        container.addView(thumbnail, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        playIcon = new ImageView(context);
        playIcon.setImageResource(R.drawable.ic_im_play);
        FrameLayout.LayoutParams playParams = new FrameLayout.LayoutParams(dpToPx(24), dpToPx(24), Gravity.CENTER);
        container.addView(playIcon, playParams);
        contentText = new TextView(context);
        contentText.setTextSize(13);
        contentText.setMaxLines(2);
        contentText.setEllipsize(TextUtils.TruncateAt.END);
        contentText.setIncludeFontPadding(false);
        contentText.setLineSpacing(0, 1.35f);
        // Zero width with weight 1 makes the text take all the width left after the thumbnail box.
        addView(contentText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        container.setVisibility(GONE);
        playIcon.setVisibility(GONE);
    }

    /**
     * Rounds to the nearest pixel; e.g. 12dp at density 2.625 is 31.5, which gives 32.
     */
    private int dpToPx(int value) {
        float density = getResources().getDisplayMetrics().density;
        return Math.round(value * density);
    }
}
