/*
 * Opens what a quoted message's card points to. openQuotedContent checks the host, gets a media
 * URL from resolveQuoteText, then acts by card type: a media preview, a sticker preview, a link,
 * or a user profile. A true return means the quote was handled; false makes ChatQuoteHelper fall
 * back to its text dialog.
 */
package com.jalrino.talk.ui.design;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.jalrino.common.util.ToastUtils;
import com.jalrino.talk.ui.cxim.conversation.fragment.ConversationFragment;
import com.jalrino.talk.ui.cxim.mm.MMPreviewActivity;
import com.jalrino.talk.ui.cxim.mm.MediaEntry;
import com.jalrino.talk.ui.media.MediaSessions;
import com.jalrino.talk.ui.team.activity.UserDataActivity;
import com.jalrino.talk.ui.x5.X5WebViewActivity;
import com.jalrino.talk.utils.MessageContentParser;
import com.jalrino.talk.utils.RichCard;
import com.netease.nim.uikit.session.activity.CXStickerPreviewActivity;

final class QuoteActionHandler {

    private QuoteActionHandler() {}

    /**
     * The sticker preview and both link paths carry the quote's gid and message id under these two
     * keys. The media preview gets them on MediaEntry instead, and the profile screen gets
     * neither.
     */
    private static Intent attachQuoteExtras(Intent intent, MessageContentParser quote) {
        return intent.putExtra("management_quote_gid", quote.gid)
                .putExtra("management_quote_message_id", quote.messageId);
    }

    /**
     * A card without an asset id yields its own media string. Otherwise the URL is built scoped to
     * the quote's gid, or to the conversation's type and target. A non-conversation fragment or
     * any RuntimeException gives the empty string.
     */
    static String resolveQuoteText(Fragment fragment, MessageContentParser quote, RichCard card) {
        if (card == null) return "";
        if (card.assetId.isEmpty()) return card.media;
        try {
            if (!quote.gid.isEmpty()) {
                return MediaSessions.getInstance().buildUrl(quote.gid, card.assetId, card.assetRevision, card.mime);
            }
            if (!(fragment instanceof ConversationFragment)) return "";
            ConversationFragment conversation = (ConversationFragment) fragment;
            return MediaSessions.getInstance().buildUrlWithScene(conversation.getConvType(), conversation.getTarget(),
                    card.assetId, card.assetRevision, card.mime);
        } catch (RuntimeException ignored) {
            return "";
        }
    }

    static boolean openQuotedContent(Fragment fragment, MessageContentParser quote) {
        if (quote == null || !quote.hasCard()) {
            return false;
        }
        RichCard card = quote.resolved().card;
        if (card == null || fragment == null || !fragment.isAdded() || fragment.getView() == null) {
            return false;
        }
        Activity host = fragment.getActivity();
        if (host == null || host.isFinishing() || host.isDestroyed()) {
            return false;
        }
        String mediaUrl = resolveQuoteText(fragment, quote, card);
        // 3、6：图片或视频卡片
        if ((card.type == 3 || card.type == 6) && !mediaUrl.isEmpty()) {
            MediaEntry entry = new MediaEntry();
            // Type 3 maps to MediaEntry type 0 and type 6 to type 1. Cards without an asset id
            // keep their own thumb, while asset cards also use the media URL as the thumbnail.
            entry.setType(card.type != 3 ? 1 : 0);
            entry.setMediaUrl(mediaUrl);
            entry.setThumbnailUrl(card.assetId.isEmpty() ? card.thumb : mediaUrl);
            entry.sourceGid = quote.gid;
            entry.sourceMessageId = quote.messageId;
            MMPreviewActivity.previewQuotedMedia(host, entry);
            return true;
        }
        // 13：贴纸卡片
        if (card.type == 13 && !mediaUrl.isEmpty()) {
            // Sticker cards without an asset id resolve their URL from card.media through
            // StickerResolver, so mediaUrl only served the non-empty check above.
            String stickerUrl = card.assetId.isEmpty()
                    ? StickerResolver.resolveStickerUrl(host, card.media) : mediaUrl;
            host.startActivity(attachQuoteExtras(new Intent(host, CXStickerPreviewActivity.class)
                    .putExtra("mImgUrl", stickerUrl), quote));
            return true;
        }
        // 17：链接卡片
        if (card.type == 17 && !card.link.isEmpty()) {
            // Plain http links go to an external activity, with a toast if none exists. https or
            // scheme-less links open in X5WebViewActivity, and any other scheme only shows a
            // toast. All three cases count as handled.
            String scheme = Uri.parse(card.link).getScheme();
            if ("http".equalsIgnoreCase(scheme)) {
                try {
                    host.startActivity(attachQuoteExtras(
                            new Intent(Intent.ACTION_VIEW, Uri.parse(card.link)), quote));
                } catch (ActivityNotFoundException ignored) {
                    ToastUtils.show("没有可打开此链接的浏览器");
                }
            } else if (scheme == null || "https".equalsIgnoreCase(scheme)) {
                host.startActivity(attachQuoteExtras(new Intent(host, X5WebViewActivity.class)
                        .putExtra("url", card.link), quote));
            } else {
                ToastUtils.show("无法打开此链接");
            }
            return true;
        }
        // 10、16：名片卡片
        if ((card.type == 10 || card.type == 16)
                && !card.target.isEmpty()) {
            UserDataActivity.startAction(host, card.target, "名片");
            return true;
        }
        // Other types, or cards missing the field their action needs, fall back to the caller's
        // dialog.
        return false;
    }
}
