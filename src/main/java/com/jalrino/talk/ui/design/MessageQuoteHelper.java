/*
 * Shows the full text of a quoted chat message in a dialog, after checking the quoted source's
 * current state where it can. showQuote is the entry point. Depending on the conversation type and
 * which ids the reference carries, it either shows the reference directly or first asks
 * ManagementRepository for the source message or its visibility. It then merges the reply through
 * MessageStateParser.resolveMessage and calls showQuoteDialog. showQuoteDialog first lets
 * QuotedMessageOpener handle active references. Otherwise it builds a scrollable, selectable
 * TextView with emoji and a bold prefix, and ties the dialog to the fragment's view lifecycle.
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
import com.jalrino.talk.ui.api.UserPrefs;
import com.jalrino.talk.ui.cxim.conversation.fragment.ConversationFragment;
import com.jalrino.talk.ui.management.ManagementRepository;
import com.jalrino.talk.utils.MessagePayload;
import com.jalrino.talk.utils.MessageStateParser;
import com.jalrino.talk.utils.QuotedMessage;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nim.uikit.session.emoji.MoonUtil;

import org.json.JSONArray;

public final class MessageQuoteHelper {

    private MessageQuoteHelper() {
    }

    /**
     * Bolds everything up to and including the first full-width colon '：' (not ASCII ':'); "A：hi"
     * bolds "A：", while a colon at index 0 or no colon leaves the text unstyled.
     */
    public static CharSequence boldBeforeColon(String text) {
        SpannableString spannable = new SpannableString(text);
        int colon = text.indexOf('：');
        if (colon > 0) {
            spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, colon + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /**
     * Repeats the fragment checks because it is also reached from network callbacks; each guard
     * returns silently, so a tap may show nothing while the fragment or activity is going away.
     */
    private static void showQuoteDialog(Fragment fragment, QuotedMessage reference) {
        if (fragment == null || reference == null || !fragment.isAdded()
                || fragment.getView() == null) {
            return;
        }
        Activity activity = fragment.getActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        Lifecycle lifecycle = fragment.getViewLifecycleOwner().getLifecycle();
        if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        // Every later step uses the copy from withFallbackText, not the reference passed in.
        QuotedMessage visible_reference = reference.withFallbackText();
        // For an active reference the opener gets the first chance; when it returns true it has
        // handled the tap and no dialog is shown.
        if (visible_reference.isActive()
                && QuotedMessageOpener.openQuotedContent(fragment, visible_reference)) {
            return;
        }
        // An active reference the opener did not handle ends with a long toast instead of a dialog
        // if its content is the literal "[视频]" placeholder or its payload type is 6.
        if (visible_reference.isActive()) {
            if ("[视频]".equals(visible_reference.content)) {
                Toast.makeText(activity, "这条视频引用没有可用来源，请从原视频重新引用",
                        Toast.LENGTH_LONG).show();
                return;
            }
            MessagePayload quoted_payload = visible_reference.quote;
            if (quoted_payload != null && quoted_payload.type == 6) {
                Toast.makeText(activity, "这条视频引用没有可用来源，请从原视频重新引用",
                        Toast.LENGTH_LONG).show();
                return;
            }
        }

        TextView text = new TextView(activity);
        text.setTextSize(15f);
        // The 15sp default is replaced by the user's chat text size, in pixels, only when that
        // preference is positive.
        int chat_size = UserPrefs.getChatTextSize();
        if (chat_size > 0) {
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, chat_size);
        }
        // MoonUtil sets the text with emoji turned into image spans; bold is then applied only if
        // the result is Spannable, at the colon index found in the raw display text.
        MoonUtil.identifyFaceExpression(activity, text, visible_reference.buildDisplayText(),
                ImageSpan.ALIGN_BOTTOM);
        if (text.getText() instanceof Spannable) {
            int colon = visible_reference.buildDisplayText().indexOf('：');
            if (colon > 0) {
                ((Spannable) text.getText()).setSpan(new StyleSpan(Typeface.BOLD), 0,
                        colon + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        text.setTextColor(ContextCompat.getColor(activity, R.color.im_text_primary));
        text.setLineSpacing(0f, 1.5f);
        text.setTextIsSelectable(true);
        int horizontal_padding = ScreenUtil.dip2px(20f);
        text.setPadding(horizontal_padding, ScreenUtil.dip2px(8f), horizontal_padding,
                ScreenUtil.dip2px(16f));

        ScrollView scroll_view = new ScrollView(activity);
        scroll_view.addView(text);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.chat_quote_full_title)
                .setView(scroll_view)
                .setPositiveButton(R.string.chat_quote_close, null)
                .create();
        // The observer dismisses the dialog when the fragment's view is destroyed, and the dismiss
        // listener unregisters the observer, so neither outlives the other.
        LifecycleEventObserver observer = (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                dialog.dismiss();
            }
        };
        lifecycle.addObserver(observer);
        dialog.setOnDismissListener(ignored -> lifecycle.removeObserver(observer));
        dialog.show();
    }

    /**
     * Returns at once; when a network lookup is needed, the dialog appears later from its
     * callback, if at all.
     */
    public static void showQuote(Fragment fragment, QuotedMessage reference) {
        if (fragment == null || reference == null || !fragment.isAdded()
                || fragment.getView() == null) {
            return;
        }
        // For conversation type 1 the reference is replaced by its ensureResolved result before
        // the checks below.
        if (fragment instanceof ConversationFragment
                && ((ConversationFragment) fragment).getConvType() == 1) {
            reference = reference.ensureResolved();
        }
        // For conversation type 0, a reference with no sender id but a real message id (non-empty
        // and not "0") is verified by fetching the source message from the conversation target.
        if ((fragment instanceof ConversationFragment)
                && ((ConversationFragment) fragment).getConvType() == 0
                && reference.senderId.isEmpty() && !reference.messageId.isEmpty()
                && !"0".equals(reference.messageId)) {
            View source_view = fragment.getView();
            String peer = ((ConversationFragment) fragment).getTarget();
            QuotedMessage p2p_reference = reference;
            ManagementRepository.getOrCreate(fragment.requireContext()).fetchSourceMessage(peer,
                    reference.messageId, (source, error) -> {
                // The callback may run after navigation; comparing the current view with the
                // captured one drops results meant for an earlier view of this fragment.
                if (!fragment.isAdded() || fragment.getView() != source_view) {
                    return;
                }
                if (error != null || source == null) {
                    Toast.makeText(fragment.getContext(), "无法获取原消息，请联网后重试",
                            Toast.LENGTH_LONG).show();
                    return;
                }
                // The fetched message must report the same peer as this conversation, so a source
                // from another conversation is never shown here.
                if (!peer.equals(source.optString("peer"))) {
                    Toast.makeText(fragment.getContext(), "原消息不属于当前会话", Toast.LENGTH_LONG)
                            .show();
                    return;
                }
                showQuoteDialog(fragment, MessageStateParser.resolveMessage(p2p_reference,
                        source.toString()));
            });
            return;
        }
        // Without both a sender id and a message id there is nothing to look up, so the reference
        // is shown as it is.
        if (reference.senderId.isEmpty() || reference.messageId.isEmpty()) {
            showQuoteDialog(fragment, reference);
            return;
        }

        View source_view = fragment.getView();
        QuotedMessage paged_reference = reference;
        // Otherwise the visibility of that single message id is requested for the sender; a
        // non-null error gives a toast, but a null result is passed on to resolveMessage as null.
        ManagementRepository.getOrCreate(fragment.requireContext()).setVisibility(
                reference.senderId, new JSONArray().put(reference.messageId),
                (visibility, error) -> {
            if (!fragment.isAdded() || fragment.getView() != source_view) {
                return;
            }
            if (error != null) {
                Toast.makeText(fragment.getContext(), "无法确认原消息状态，请联网后重试",
                        Toast.LENGTH_LONG).show();
                return;
            }
            showQuoteDialog(fragment, MessageStateParser.resolveMessage(paged_reference,
                    visibility == null ? null : visibility.toString()));
        });
    }
}
