/*
 * Opens the target of a quoted chat message from a fragment, choosing media preview, sticker
 * preview, a link or a user profile by the quoted payload's type. The quote is rejected first if
 * it is inactive or has no payload, or if the fragment or its activity is unusable. The first type
 * branch whose required field is non-empty handles it. The caller gets true when something was
 * started and false when the quote was ignored, so it can handle those cases itself.
 */
package com.jalrino.talk.ui.design;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.jalrino.common.util.ToastUtils;
import com.jalrino.talk.ui.cxim.mm.MMPreviewActivity;
import com.jalrino.talk.ui.cxim.mm.MediaEntry;
import com.jalrino.talk.ui.team.activity.UserDataActivity;
import com.jalrino.talk.ui.x5.X5WebViewActivity;
import com.jalrino.talk.utils.MessagePayload;
import com.jalrino.talk.utils.QuotedMessage;
import com.netease.nim.uikit.session.activity.CXStickerPreviewActivity;

/**
 * Opens the content of a quoted message.
 */
final class QuotedMessageOpener {

    private QuotedMessageOpener() {
    }

    /**
     * Adds the quoted message's sender and message ids to the intent, so the opened screen knows
     * which message it came from. It returns the same intent, so calls can be chained.
     */
    private static Intent attachQuoteExtras(Intent intent, QuotedMessage quote) {
        return intent.putExtra("management_quote_gid", quote.senderId)
                .putExtra("management_quote_message_id", quote.messageId);
    }

    static boolean openQuotedContent(Fragment fragment, QuotedMessage quotedMessage) {
        if (quotedMessage == null || !quotedMessage.isActive()) {
            return false;
        }
        // The quote is read from the fallback-text form of the message, so this check covers that
        // form's payload.
        MessagePayload quote = quotedMessage.withFallbackText().quote;
        // Starting activities needs a fragment that is attached and has a view, so a detached or
        // torn-down fragment gets false.
        if (quote == null || fragment == null || !fragment.isAdded() || fragment.getView() == null) {
            return false;
        }
        Activity activity = fragment.getActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return false;
        }

        // Types 3 and 6 both go to the media previewer, and `setType` tells them apart as 0 and 1,
        // with the source ids copied onto the entry.
        if ((quote.type == 3 || quote.type == 6) && !quote.media.isEmpty()) {
            MediaEntry entry = new MediaEntry();
            entry.setType(quote.type == 3 ? 0 : 1);
            entry.setMediaUrl(quote.media);
            entry.setThumbnailUrl(quote.thumb);
            entry.sourceGid = quotedMessage.senderId;
            entry.sourceMessageId = quotedMessage.messageId;
            MMPreviewActivity.previewQuotedMedia(activity, entry);
            return true;
        }
        if (quote.type == 13 && !quote.media.isEmpty()) {
            // The sticker's media value is passed through `StickerResolver` before it is given to
            // the preview screen as its image URL.
            String resolvedUrl = StickerResolver.resolveStickerUrl(activity, quote.media);
            activity.startActivity(attachQuoteExtras(
                    new Intent(activity, CXStickerPreviewActivity.class)
                            .putExtra("mImgUrl", resolvedUrl),
                    quotedMessage));
            return true;
        }
        if (quote.type == 17 && !quote.link.isEmpty()) {
            Uri uri = Uri.parse(quote.link);
            String scheme = uri.getScheme();
            // Plain http links go to an outside handler through ACTION_VIEW. If no app can take
            // it, a toast is shown and the method still returns true.
            if ("http".equalsIgnoreCase(scheme)) {
                try {
                    activity.startActivity(attachQuoteExtras(
                            new Intent(Intent.ACTION_VIEW, uri),
                            quotedMessage));
                } catch (ActivityNotFoundException ignored) {
                    ToastUtils.showToast("没有可打开此链接的浏览器");
                }
            } else if ("https".equalsIgnoreCase(scheme)) {
                activity.startActivity(attachQuoteExtras(
                        new Intent(activity, X5WebViewActivity.class).putExtra("url", quote.link),
                        quotedMessage));
            } else {
                // Any other scheme, or no scheme at all, is not opened.
                return false;
            }
            return true;
        }
        // Types 10 and 16 open the profile of `target`. This branch adds no quote extras.
        if ((quote.type == 10 || quote.type == 16) && !quote.target.isEmpty()) {
            UserDataActivity.startAction(activity, quote.target, "名片");
            return true;
        }
        return false;
    }
}
