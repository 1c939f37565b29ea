/*
 * Shows the full text behind a quoted chat message. showQuotedMessage picks a path from the
 * conversation type and the quote's gid and messageId: it fetches the source message, queries its
 * state through ManagementRepository, or uses the quote as it is, and then passes the result to
 * showFullQuote. showFullQuote first lets QuoteActionHandler open card content. Otherwise it shows
 * a selectable, scrollable dialog that is bound to the fragment's view lifecycle.
 */
package com.jalrino.talk.ui.design;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import com.jalrino.talk.R;
import com.jalrino.talk.ui.account.AppPrefs;
import com.jalrino.talk.ui.cxim.conversation.fragment.ConversationFragment;
import com.jalrino.talk.ui.management.ManagementRepository;
import com.jalrino.talk.utils.MessageContentParser;
import com.jalrino.talk.utils.MessageStateResolver;
import com.jalrino.talk.utils.RichCard;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nim.uikit.session.emoji.MoonUtil;

import org.json.JSONArray;

/**
 * 聊天领域的引用 UI 辅助。
 */
public final class ChatQuoteHelper {

    private ChatQuoteHelper() {
    }

    /** 发送方前缀加粗："&lt;主体&gt;：&lt;正文&gt;" 仅 "：" 及其之前的一段加粗。 */
    public static CharSequence boldLabelPrefix(String text) {
        SpannableString s = new SpannableString(text);
        // 找到第一个全角冒号 '：'。
        int idx = text.indexOf('：');
        // A missing colon (-1) or a colon at index 0 leaves the text unstyled. For "小明：你好" the
        // colon is at index 2, so indices 0 to 2, colon included, are bolded.
        if (idx <= 0) {
            return s;
        }
        s.setSpan(new StyleSpan(Typeface.BOLD), 0, idx + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }

    /**
     * 解析引用后展示：带卡片的引用优先交给预览处理，否则以可选中文本的弹窗展示。
     */
    private static void showFullQuote(Fragment fragment, MessageContentParser quote) {
        // The guards return silently because this also runs from asynchronous callbacks, which may
        // arrive after the fragment or its view is gone.
        if (fragment == null || quote == null || !fragment.isAdded() || fragment.getView() == null) {
            return;
        }
        Activity host = fragment.getActivity();
        if (host == null || host.isFinishing() || host.isDestroyed()) {
            return;
        }
        Lifecycle lifecycle = fragment.getViewLifecycleOwner().getLifecycle();
        if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        quote = quote.resolved();
        // A card that QuoteActionHandler opens ends the call here. A false return falls through to
        // the video checks and then to the text dialog.
        if (quote.hasCard() && QuoteActionHandler.openQuotedContent(fragment, quote)) {
            return;
        }
        if (quote.hasCard()) {
            // 视频占位引用没有可打开的来源。
            if ("[视频]".equals(quote.preview)) {
                Toast.makeText(host, "这条视频引用没有可用来源，请从原视频重新引用", Toast.LENGTH_LONG).show();
                return;
            }
            // 未能打开的视频卡片（类型 6）同样提示没有来源。
            RichCard card = quote.card;
            if (card != null && card.type == 6) {
                Toast.makeText(host, "这条视频引用没有可用来源，请从原视频重新引用", Toast.LENGTH_LONG).show();
                return;
            }
        }
        TextView text = new TextView(host);
        text.setTextSize(15);
        // 15 is the default in sp. A positive stored chat size replaces it as raw pixels, so a
        // zero or negative preference keeps the default.
        int fontSize = AppPrefs.getChatTextSize();
        if (fontSize > 0) {
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        }
        MoonUtil.identifyFaceExpression(host, text, quote.text(), ImageSpan.ALIGN_BOTTOM);
        // When emoji replacement has left a Spannable in the view, the prefix is bolded in place
        // so the emoji images stay. The colon index comes from the plain quote text and follows
        // the same rule as boldLabelPrefix.
        if (text.getText() instanceof Spannable) {
            String label = quote.text();
            int idx = label.indexOf('：');
            if (idx > 0) {
                ((Spannable) text.getText()).setSpan(new StyleSpan(Typeface.BOLD), 0, idx + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        text.setTextColor(ContextCompat.getColor(host, R.color.im_text_primary));
        text.setLineSpacing(0, 1.5f);
        text.setTextIsSelectable(true);
        int hp = ScreenUtil.dip2px(20f), vp = ScreenUtil.dip2px(8f);
        text.setPadding(hp, vp, hp, ScreenUtil.dip2px(16f));
        ScrollView sc = new ScrollView(host);
        sc.addView(text);
        AlertDialog dialog = new AlertDialog.Builder(host)
                .setTitle(R.string.chat_quote_full_title)
                .setView(sc)
                .setPositiveButton(R.string.chat_quote_close, null)
                .create();
        // Observes the view lifecycle so the dialog is dismissed when the fragment's view is
        // destroyed. The dismiss listener removes the observer so the lifecycle no longer
        // references a closed dialog.
        LifecycleEventObserver close = (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                dialog.dismiss();
            }
        };
        lifecycle.addObserver(close);
        dialog.setOnDismissListener(ignored -> lifecycle.removeObserver(close));
        dialog.show();
    }

    /**
     * 展示引用的原消息：能查询原消息时先取得其最终状态再展示，否则直接展示当前数据。
     */
    public static void showQuotedMessage(Fragment fragment, MessageContentParser quote) {
        if (fragment == null || quote == null || !fragment.isAdded() || fragment.getView() == null) {
            return;
        }
        // Type 1 conversations rewrite the quote with forConversation before the checks below read
        // its gid and messageId.
        if (fragment instanceof ConversationFragment
                && ((ConversationFragment) fragment).getConvType() == 1) {
            quote = quote.forConversation();
        }
        // The source message is fetched only in type 0 conversations, for quotes that have no
        // group id and a real message id. "0" counts as no id, just like the empty string.
        boolean canFetchSource = fragment instanceof ConversationFragment
                && ((ConversationFragment) fragment).getConvType() == 0
                && quote.gid.isEmpty() && !quote.messageId.isEmpty() && !"0".equals(quote.messageId);
        if (canFetchSource) {
            View anchor = fragment.getView();
            String fetchPeer = ((ConversationFragment) fragment).getTarget();
            // quote is reassigned above, so it is not effectively final; the lambda captures this
            // copy instead.
            MessageContentParser snapshot = quote;
            ManagementRepository.getOrCreate(fragment.requireContext()).fetchSourceMessage(fetchPeer,
                    quote.messageId, (message, error) -> {
                // The result is dropped if the fragment was detached or its view was recreated in
                // the meantime, which is detected by comparing with the view saved in anchor.
                if (!fragment.isAdded() || fragment.getView() != anchor) return;
                if (error != null || message == null) {
                    Toast.makeText(fragment.getContext(), "无法获取原消息，请联网后重试", Toast.LENGTH_LONG).show();
                } else if (!fetchPeer.equals(message.optString("peer"))) {
                    Toast.makeText(fragment.getContext(), "原消息不属于当前会话", Toast.LENGTH_LONG).show();
                } else { showFullQuote(fragment, MessageStateResolver.resolveMessageState(snapshot, message.toString())); }
            });
            return;
        }
        if (quote.gid.isEmpty() || quote.messageId.isEmpty()) {
            showFullQuote(fragment, quote);
            return;
        }
        View anchor = fragment.getView();
        MessageContentParser snapshot = quote;
        // With both ids present, the repository gets the group id and a one-element array holding
        // the message id. A null result still reaches MessageStateResolver as null, while an error
        // stops with a toast.
        ManagementRepository.getOrCreate(fragment.requireContext()).setVisibility(quote.gid,
                new JSONArray().put(quote.messageId), (management, error) -> {
                    if (!fragment.isAdded() || fragment.getView() != anchor) return;
                    if (error != null) {
                        Toast.makeText(fragment.getContext(), "无法确认原消息状态，请联网后重试", Toast.LENGTH_LONG).show();
                        return;
                    }
                    showFullQuote(fragment, MessageStateResolver.resolveMessageState(
                            snapshot, management == null ? null : management.toString()));
                });
    }

}
