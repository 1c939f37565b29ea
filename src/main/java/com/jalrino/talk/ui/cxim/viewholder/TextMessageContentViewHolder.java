/*
 * Shows one text chat message, either as a linkified text bubble or, for incoming messages from a
 * bot id, as rendered markdown, together with an optional quoted-message preview, and builds its
 * long-press action menu. onBind parses the content once with MessageContentParser and sends the
 * body either to the emoji-aware text view or to the markdown view, and the quote to bindQuote. A
 * long press runs through the listener from selectText into showCustomPop, which for group
 * conversations fetches group info before buildAndShowCustomPop assembles the menu from the
 * longClick helpers. A "true" tag on contentTextView, set by the long press, swallows the next
 * link click so releasing a long press does not also open a link. EventBus SelectTextEvent posts
 * reset the selection helper, and onViewRecycled clears the markdown and unregisters.
 */
package com.jalrino.talk.ui.cxim.viewholder;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.selbelia.mpImSdk.DataBase.Entities.GroupDB;
import com.selbelia.mpImSdk.DataBase.Entities.GroupMemberDb;
import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.selbelia.mpImSdk.Remote.GetGroupInfoWithMemberTotalCallBack;
import com.luseen.autolinklibrary.AutoLinkMode;
import com.luseen.autolinklibrary.AutoLinkOnClickListener;
import com.luseen.autolinklibrary.AutoLinkTextView;
import com.jalrino.common.util.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.event.AppEventBus;
import com.jalrino.talk.event.SelectTextEvent;
import com.jalrino.talk.ui.agent.AgentOutbox;
import com.jalrino.talk.ui.cxim.activity.ChooseSessionNewActivity;
import com.jalrino.talk.ui.cxim.conversation.fragment.ConversationFragment;
import com.jalrino.talk.ui.cxim.markdown.AiMarkdownView;
import com.jalrino.talk.ui.cxim.markdown.MarkdownParser;
import com.jalrino.talk.ui.design.ChatQuoteHelper;
import com.jalrino.talk.ui.design.ChatQuotePreviewView;
import com.jalrino.talk.ui.media.ModerationSendQueue;
import com.jalrino.talk.ui.account.MinaApi;
import com.jalrino.talk.ui.account.AppPrefs;
import com.jalrino.talk.ui.account.api.UserApi;
import com.jalrino.talk.ui.management.ManagementMessageSender;
import com.jalrino.talk.ui.management.ManagementHelper;
import com.jalrino.talk.ui.management.PinMessageDialogs;
import com.jalrino.talk.ui.team.tribeapi.TribeApi;
import com.jalrino.talk.ui.x5.X5WebViewActivity;
import com.jalrino.talk.utils.ChatAttachmentInfo;
import com.jalrino.talk.utils.MessageContentParser;
import com.jalrino.talk.widget.menu.annotation.RegisterViewHolder;
import com.jalrino.talk.widget.menu.annotation.ContextMenuAction;
import com.jalrino.talk.widget.ActionPopupMenu;
import com.netease.nim.uikit.cache.TeamDataCache;
import com.netease.nim.uikit.common.util.sys.ClipboardUtil;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nim.uikit.session.emoji.MoonUtil;
import com.xiaoguang.selecttext.SelectTextHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Message content view holder for text message, including received and sent
 */
@RegisterViewHolder
public class TextMessageContentViewHolder extends NormalMessageContentViewHolder {

    /**
     * Assigned by the generated view binding; visible for every message except incoming bot
     * messages.
     */
    @BindView(R.id.contentTextView)
    AutoLinkTextView contentTextView;
    /**
     * Visible only for incoming bot messages; cleared on each non-bot bind and on recycle.
     */
    @BindView(R.id.chat_ai_markdown)
    AiMarkdownView markdownView;
    /**
     * Preview of the quoted message, bound for both display modes by bindQuote.
     */
    @BindView(R.id.chat_message_quote)
    ChatQuotePreviewView quoteTextView;
    private SelectTextHelper mSelectTextHelper;
    private String selectedText;


    public TextMessageContentViewHolder(@NonNull ConversationFragment fragment, RecyclerView.Adapter adapter, View itemView) {
        super(fragment, adapter, itemView);
    }

    private Runnable mShowCustomPopRunnable = new Runnable() {
        @Override
        public void run() {
            showCustomPop(contentFrameLayout, message);
        }
    };
    /**
     * handleSelector removes any pending copy before posting, so a burst of delayed-dismiss events
     * collapses into one reset 120 ms after the last event.
     */
    private final Runnable mShowSelectViewRunnable = () -> mSelectTextHelper.reset();

    /**
     * Re-applies every colour, listener and visibility on each bind, because a recycled holder
     * keeps whatever the previous message set.
     */
    @Override
    protected void onBind(QueryMessageBean messageContent) {
        String content = "渲染文字消息：" + messageContent.getContent();
        // Direction 0 is an incoming message (it gets the incoming bubble below); every other
        // value is styled as outgoing.
        contentTextView.setTextColor(ContextCompat.getColor(itemView.getContext(), messageContent.getDirection() == 0 ? R.color.im_text_primary : R.color.im_on_message_outgoing));
        contentTextView.addAutoLinkMode(AutoLinkMode.MODE_URL);
        contentTextView.enableUnderLine();
        // A positive saved size is taken as pixels; zero or negative falls back to the default of
        // 16sp.
        int chatTextSize = AppPrefs.getChatTextSize();
        if (chatTextSize > 0) {
            contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, chatTextSize);
        } else {
            contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }
        // Both branches use the same 12/8 dp padding and differ only in bubble drawable and link
        // colour.
        if (messageContent.getDirection() == 0) {
            contentTextView.setBackgroundResource(R.drawable.im_chat_bubble_incoming);
            contentTextView.setUrlModeColor(fragment.getContext().getResources().getColor(R.color.im_primary));
            contentTextView.setPadding(ScreenUtil.dip2px(12), ScreenUtil.dip2px(8), ScreenUtil.dip2px(12), ScreenUtil.dip2px(8));
        } else {
            contentTextView.setBackgroundResource(R.drawable.im_chat_bubble_outgoing);
            contentTextView.setUrlModeColor(fragment.getContext().getResources().getColor(R.color.im_on_message_outgoing));
            contentTextView.setPadding(ScreenUtil.dip2px(12), ScreenUtil.dip2px(8), ScreenUtil.dip2px(12), ScreenUtil.dip2px(8));
        }
        contentTextView.setSelectedStateColor(ContextCompat.getColor(itemView.getContext(), messageContent.getDirection() == 0 ? R.color.im_primary : R.color.im_on_message_outgoing));
        contentTextView.setPressedBackgroundColor(ContextCompat.getColor(itemView.getContext(),
                messageContent.getDirection() == 0 ? R.color.im_selected_surface : R.color.im_message_outgoing_pressed));
        // A null result means the content did not parse; the raw content is then used as the body
        // and no quote is shown.
        MessageContentParser.ParsedContent parsedContent = MessageContentParser.parse(messageContent.getContent());
        // Markdown rendering is chosen only for incoming messages whose sender is a bot id;
        // outgoing text to a bot stays plain.
        boolean markdownReply = messageContent.getDirection() == 0
                && AgentOutbox.isBotId(messageContent.getFrom());
        if (!markdownReply) {
            // Emoji scale is 0.45 times the text size relative to 16sp at the current density,
            // never below 0.45: at density 2 a 48px size gives 48/32 = 1.5, so 0.675, while 24px
            // gives 0.75, clamped to 1, so 0.45.
            MoonUtil.identifyFaceExpression(fragment.getContext(), contentTextView,
                    parsedContent == null ? messageContent.getContent() : parsedContent.body, 0, 0.45f * Math.max(1.0f, contentTextView.getTextSize() / (itemView.getResources().getDisplayMetrics().density * 16.0f)));
        }
        // direction != 0 is passed as "outgoing" so the quote preview matches the bubble style.
        bindQuote(parsedContent, messageContent.getDirection() != 0);

        // Installs the long-press listener that the markdown view and the quote preview also
        // delegate to.
        selectText();
        // A holder reused after a bot message would otherwise keep that message's rendered
        // markdown.
        if (!markdownReply) {
            markdownView.clear();
        }
        markdownView.setVisibility(markdownReply ? View.VISIBLE : View.GONE);
        contentTextView.setVisibility(markdownReply ? View.GONE : View.VISIBLE);
        if (markdownReply) {
            // Long press is forwarded to the hidden contentTextView so bot messages get the same
            // menu, and a plain click goes to the message frame; link taps pass the same
            // multi-select and long-press-tag checks as the auto-link listener.
            markdownView.setMarkdown(parsedContent == null ? messageContent.getContent() : parsedContent.body,
                    contentTextView.getTextSize(),
                    v -> contentTextView.performLongClick(),
                    v -> contentFrameLayout.performClick(),
                    url -> {
                        if (isMulitSelect()) {
                            return;
                        }
                        // The tag is "true" only right after a long press; it is cleared here so
                        // only the one click that ends the long press is ignored.
                        if (TextUtils.equals(contentTextView.getTag() == null ? null : contentTextView.getTag().toString(), "true")) {
                            contentTextView.setTag(null);
                            return;
                        }
                        openMarkdownLink(url);
                    });
        }
        // Replaced on every bind so the closure always refers to the current fragment.
        contentTextView.setAutoLinkOnClickListener(new AutoLinkOnClickListener() {
            @Override
            public void onAutoLinkTextClick(AutoLinkMode autoLinkMode, String matchedText) {
                if (isMulitSelect()) {
                    return;
                }
                // Consumes the long-press marker set in selectText; without this the finger
                // lifting after the menu opens would also follow the link.
                if (contentTextView != null
                    && contentTextView.getTag() != null
                    && TextUtils.equals(contentTextView.getTag().toString(), "true")) {
                    contentTextView.setTag(null);
                    return;
                }
                // Only URL mode was added to this view, so other modes do nothing here.
                if (autoLinkMode == AutoLinkMode.MODE_URL) {
                    // An empty resolved URL shows the invalid-link toast instead of opening
                    // anything.
                    String url = ChatAttachmentInfo.normalizeUrl(matchedText);
                    if (TextUtils.isEmpty(url)) {
                        ToastUtils.show(fragment.getString(R.string.chat_invalid_link));
                        return;
                    }
                    // Plain http goes to an external browser through ACTION_VIEW; any other scheme
                    // opens the in-app X5WebViewActivity. Only the browser path catches
                    // ActivityNotFoundException.
                    if ("http".equalsIgnoreCase(Uri.parse(url).getScheme())) {
                        try {
                            fragment.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (ActivityNotFoundException e) {
                            ToastUtils.show("没有可打开此链接的浏览器");
                        }
                        return;
                    }
                    Intent intent = new Intent(fragment.getActivity(), X5WebViewActivity.class);
                    intent.putExtra("url", url);
                    fragment.getActivity().startActivity(intent);
                }
            }

        });
    }

    /**
     * Binds the quote (null when the content did not parse) before anything else, so an unparsed
     * message leaves the preview with no quote.
     */
    private void bindQuote(MessageContentParser.ParsedContent parsedContent, boolean outgoing) {
        quoteTextView.bind(parsedContent == null ? null : parsedContent.quote, fragment, outgoing);
        if (parsedContent == null) {
            return;
        }
        MessageContentParser quote = parsedContent.quote;
        // The generation captured at bind time is handed to runForViewGeneration, tying the quote
        // jump to the conversation view that existed when the quote was bound.
        final int testedGeneration = fragment.getConversationViewGeneration();
        quoteTextView.setOnClickListener(v -> {
            // In multi-select mode a tap on the quote acts as a tap on the message frame instead
            // of jumping to the quoted message.
            if (isMulitSelect()) {
                contentFrameLayout.performClick();
                return;
            }
            fragment.runForViewGeneration(testedGeneration, () -> ChatQuoteHelper.showQuotedMessage(fragment, quote));
        });
        // A long press on the quote opens the same action menu as the text.
        quoteTextView.setOnLongClickListener(v -> contentTextView.performLongClick());
    }

    /**
     * ConvType 1 is the group case: group info is fetched asynchronously and the highlight item is
     * allowed only in a tribe group where the current user's member type is at least 1. A failed
     * lookup still shows the menu, without that item.
     */
    private void showCustomPop(View parentTitle, QueryMessageBean message) {
        if (fragment.ConvType == 1) {
            ChatManager.Instance().getGroupInfo(false, fragment.target, new GetGroupInfoWithMemberTotalCallBack() {
                @Override
                public void onSuccess(GroupDB db, int memberCount) {
                    boolean tribe = TeamDataCache.getInstance().isTribe(db.getRemoteExt());
                    boolean canHighlight = false;
                    if (tribe) {
                        GroupMemberDb member = ChatManager.Instance().getGroupMemberInfo(fragment.target, ChatManager.Instance().getUserId());
                        canHighlight = member != null && member.getType() >= 1;
                    }
                    buildAndShowCustomPop(parentTitle, message, canHighlight);
                }

                @Override
                public void onFail(int i, String errorMsg) {
                    buildAndShowCustomPop(parentTitle, message, false);
                }
            });
        } else {
            buildAndShowCustomPop(parentTitle, message, false);
        }
    }

    private void buildAndShowCustomPop(View parentTitle, QueryMessageBean message, boolean tribeEnabled) {
        // The group-info callback can arrive after the fragment is detached or the row has left
        // the window, so the menu is dropped in those cases.
        if (!fragment.isAdded() || fragment.getActivity() == null || fragment.getActivity().isDestroyed() || !parentTitle.isAttachedToWindow()) {
            return;
        }
        ActionPopupMenu actionPopupMenu = new ActionPopupMenu(fragment.getActivity(), parentTitle, false);
        actionPopupMenu.prepare();
        // Items appear in the order they are added; the quote-reply item is always first.
        actionPopupMenu.addItem(R.drawable.ic_chat_quote, fragment.getString(R.string.chat_quote_reply), () -> fragment.inputPanelFrameLayout.quoteMessage(message));
        // The content type decides only whether the copy item is offered (type 1).
        int type = message.getContent_type();
            longClickItemResend(message, actionPopupMenu);
            longClickItemCopy(message, actionPopupMenu, type);
            longClickItemDelete(message, actionPopupMenu);
            longClickFavorites(message, actionPopupMenu);
        if (tribeEnabled) {
            longClickTribeHighlight(message, actionPopupMenu);
        }
            // Revoke is considered only for direction 1 with status 1, and longClickRevokeMsg
            // filters further by management capability.
            if (message.getDirection() == 1 && message.getStatus() == 1) {
                longClickRevokeMsg(message, actionPopupMenu);
            }
            longClickItemForwardToPerson(message, actionPopupMenu);
            longClickMulitSelect(actionPopupMenu);
        // Spam reporting needs a group conversation, a server message id above 0 and a sender
        // other than the current user.
        if (fragment.getConvType() == 1 && message.getMsgId() > 0 && !TextUtils.equals(message.getFrom(), ChatManager.Instance().getUserId())) {
            actionPopupMenu.addItem(R.drawable.ic_im_settings, "举报垃圾消息", () -> reportSpam(parentTitle, message));
        }
        // Pinning needs the same group and message-id conditions plus message-management
        // capability.
        if (fragment.getConvType() == 1 && message.getMsgId() > 0 && ManagementHelper.canManageMessages(fragment.getManagementCapabilities())) {
            actionPopupMenu.addItem(R.drawable.ic_chat_pin, "置顶", () -> PinMessageDialogs.pinMessage(fragment.getActivity(), fragment.getTarget(), message.getMsgId(), messageActionScope(message)));
        }
        actionPopupMenu.show();
    }

    private void longClickTribeHighlight(QueryMessageBean message, ActionPopupMenu actionPopupMenu) {
        // Sends the conversation target, message id as a string, sender, display name and full raw
        // content; the result goes to a TribeHighlightCallback holding this holder.
        actionPopupMenu.addItem(R.drawable.nim_message_collect, "标记精华", () -> TribeApi.sendTribeReply(fragment.target, String.valueOf(message.getMsgId()), message.getFrom(), message.getDisplay_name(), message.getContent(), new MarkEssenceCallback(this)));
    }

    private void longClickFavorites(QueryMessageBean message, ActionPopupMenu actionPopupMenu) {
        actionPopupMenu.addItem(R.drawable.nim_message_collect, fragment.getActivity().getString(R.string.collect_has_blank), () -> {
            String content = message.getContent();
            collect(content);
        });
    }

    /**
     * Display name and message id come from the holder's current message field, while the passed
     * content is sent in the "from" slot; type is "1" and the category is ConvType as a string.
     * Success and failure both only show a toast.
     */
    private void collect(String original) {
        String display_name = message.getDisplay_name();
        String type = "1";
        String from = original;
        String to = "";
        String mention = "";
        String weburl = "";
        String coordinate = "";
        String msgid = String.valueOf(message.getMsgId());
        String convid = fragment.target;//被收藏消息的会话id
        String conv_cate = String.valueOf(fragment.ConvType);
        String membercard = "";
        UserApi.createFavorite(display_name, type, from, to, mention, weburl, coordinate, msgid, convid, conv_cate, membercard, new MinaApi.ResultCallback<String>() {
            @Override
            public void onSuccess(String bean) {
                ToastUtils.show("已收藏");
            }

            @Override
            public void onFailed(String errorCode, String e) {
                ToastUtils.show(e);
            }
        });
    }

    private void longClickItemCopy(QueryMessageBean message, ActionPopupMenu actionPopupMenu, int type) {
        if (type == 1) {
            // Copies the plain-text form from toPlainText rather than the raw stored content.
            actionPopupMenu.addItem(R.drawable.nim_message_copy, fragment.getActivity().getString(R.string.copy_has_blank),
                    () -> ClipboardUtil.clipboardCopyText(fragment.getActivity(), MessageContentParser.toPlainText(message.getContent())));
        }
    }

    private void longClickItemDelete(QueryMessageBean message, ActionPopupMenu actionPopupMenu) {
        // Deletion goes through the inherited removeMessage with a null first argument.
        actionPopupMenu.addItem(R.drawable.nim_message_delete, "删除", () -> removeMessage(null, message));
    }

    private void longClickMulitSelect(ActionPopupMenu actionPopupMenu) {
        actionPopupMenu.addItem(R.drawable.nim_message_multi, fragment.getActivity().getString(R.string.multi_select_has_blank), () -> fragment.onMulitSelected(true));
    }

    private void longClickItemForwardToPerson(QueryMessageBean message, ActionPopupMenu actionPopupMenu) {
        actionPopupMenu.addItem(R.drawable.nim_message_forward, fragment.getActivity().getString(R.string.forward_to_person), () -> {
            ChooseSessionNewActivity.startAction(fragment.getActivity(), message, false);
        });
    }

    private void longClickRevokeMsg(QueryMessageBean message, ActionPopupMenu actionPopupMenu) {
        // Returns without adding the item when the capability check refuses, so the menu simply
        // lacks revoke.
        if (!ManagementHelper.canRevokeMessage(message, fragment.getManagementCapabilities())) {
            return;
        }
        actionPopupMenu.addItem(R.drawable.nim_message_revoke, fragment.getActivity().getString(R.string.withdrawn_msg), () -> {
            ManagementMessageSender.getInstance().sendRecallMessage(
                    fragment.getContext(), fragment.getConvType(), fragment.getTarget(), message.getFrom(), message.getMsgId()
            );
        });
    }

    /**
     * Offered only for status 0. A message rejected by the moderation queue gets an edit-and-send
     * label instead of the resend text.
     */
    private void longClickItemResend(QueryMessageBean message, ActionPopupMenu actionPopupMenu) {
        if (message.getStatus() != 0) {
            return;
        }
        ModerationSendQueue peek = ModerationSendQueue.peekInstance();
        boolean rejected = peek != null && peek.isRejected(message);
        actionPopupMenu.addItem(R.drawable.nim_message_resend,
            rejected ? "修改后发送" : fragment.getActivity().getString(R.string.repeat_send_has_blank),
            () -> {
                // On tap, the handlers run in order and the first one that takes the message ends
                // it: edit a rejected message, confirm a pending moderation result, resend through
                // the bot outbox when the conversation target is a bot, else re-send as text.
                if (editRejected(message)) return;
                ModerationSendQueue moderation = ModerationSendQueue.peekInstance();
                if (moderation != null && moderation.confirmSendResult(message)) return;
                if (AgentOutbox.isBotId(fragment.getTarget())) {
                    AgentOutbox.resendMessage(fragment.getActivity(), message, (result, err) -> {
                        if (err != null) ToastUtils.show(err);
                    });
                    return;
                }
                String mentionedTarget = message.getMentionedTarget();
                if (!TextUtils.isEmpty(mentionedTarget)) {
                    // "ALL" is sent with an empty mention list and the mention-all flag true;
                    // anything else must be a JSON array of ids, for example ["u1","u2"] becomes
                    // the list [u1, u2] with the flag false.
                    if (TextUtils.equals(mentionedTarget, "ALL")) {
                        ManagementMessageSender.getInstance().sendTextMessage(fragment.getActivity(), fragment.getConvType(), fragment.getTarget(), message.getContent(), new ArrayList<>(), true);
                    } else {
                        try {
                            JSONArray jsonArray = new JSONArray(mentionedTarget);
                            List<String> mentionedTargetList = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String target = jsonArray.optString(i);
                                mentionedTargetList.add(target);
                            }
                            ManagementMessageSender.getInstance().sendTextMessage(
                                fragment.getActivity(), fragment.getConvType(), fragment.getTarget(),
                                message.getContent(), mentionedTargetList, false);
                        } catch (JSONException e) {
                            // Malformed mention JSON is only logged, so nothing is re-sent in that
                            // case.
                            e.printStackTrace();
                        }
                    }
                } else {
                    ManagementMessageSender.getInstance().sendTextMessage(fragment.getActivity(), fragment.getConvType(), fragment.getTarget(), message.getContent(), new ArrayList<>(), false);
                }
            });
    }

    private void selectText() {
        // Native text selection is turned off so the long press opens the custom menu instead.
        contentTextView.setTextIsSelectable(false);
        contentTextView.setOnLongClickListener(v -> {
            // If the inherited long-click handling takes the event (it returns true), no menu or
            // tag is set here.
            if (onItemLongClick()) {
                return true;
            }
            contentTextView.setTag("true");
            showCustomPop(contentFrameLayout, message);
            // Always reports the long press as handled, so the view does no further long-click
            // processing of its own.
            return true;
        });

    }

    //复制到粘贴板
    private void copy(SelectTextHelper mSelectTextHelper, String content) {
        // Resets the selection helper after copying when one exists; a null helper just skips the
        // reset.
        ClipboardUtil.clipboardCopyText(fragment.getActivity(), content);
        if (null != mSelectTextHelper) {
            mSelectTextHelper.reset();
        }
    }

    //转发
    private void forward() {
        // Forwards only the selected text by wrapping it in a new message of content type 1.
        QueryMessageBean model = new QueryMessageBean();
        model.setContent(selectedText);
        model.setContent_type(1);
        ChooseSessionNewActivity.startAction(fragment.getActivity(), model, false);
        if (null != mSelectTextHelper) {
            mSelectTextHelper.reset();
        }
    }

    //全选
    private void selectAll() {
        // Posted before selecting so that, when called on the main thread, MAIN-mode subscribers
        // (this holder included) reset their selections before this one selects all.
        AppEventBus.getDefault().post(new SelectTextEvent("dismissAllPop"));
        if (null != mSelectTextHelper) {
            mSelectTextHelper.selectAll();
        }
    }

    /**
     * Registered as a context-menu action tagged "clip" with priority 1 and no confirmation;
     * copies the plain-text form under the "messageContent" label and does nothing if no clipboard
     * service is returned.
     */
    @ContextMenuAction(confirm = false, priority = 1, tag = "clip")
    public void clip(View v, QueryMessageBean message) {
        ClipboardManager clipboard = (ClipboardManager) fragment.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) {
            return;
        }
        clipboard.setPrimaryClip(ClipData.newPlainText("messageContent", MessageContentParser.toPlainText(message.getContent())));
    }

    @Override
    public String contextMenuTitle(Context context, String tag) {
        if ("clip".equals(tag)) {
            return "复制";
        }
        return super.contextMenuTitle(context, tag);
    }

    @Override
    public String contextConfirmPrompt(Context context, String tag) {
        return null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSelector(SelectTextEvent event) {

        if (null == mSelectTextHelper) return;
        String type = event.getType();
        if (TextUtils.isEmpty(type)) return;

        switch (type) {
            case ("dismissAllPop"):
                mSelectTextHelper.reset();
                break;
            case ("dismissAllPopDelayed"):
                contentTextView.removeCallbacks(mShowSelectViewRunnable);
                contentTextView.postDelayed(mShowSelectViewRunnable, 120);
                break;
        }
    }

    /**
     * Markdown links that fail isHttpUrl are ignored. Unlike the auto-link path, the catch here
     * covers both the browser and in-app routes.
     */
    private void openMarkdownLink(String url) {
        if (!MarkdownParser.isHttpUrl(url)) {
            return;
        }
        try {
            if ("http".equalsIgnoreCase(Uri.parse(url).getScheme())) {
                fragment.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } else {
                Intent intent = new Intent(fragment.getActivity(), X5WebViewActivity.class);
                intent.putExtra("url", url);
                fragment.getActivity().startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            ToastUtils.show("没有可打开此链接的浏览器");
        }
    }

    @Override
    public void onViewRecycled() {
        markdownView.clear();
        super.onViewRecycled();
        if (AppEventBus.getDefault().isRegistered(this)) {
            AppEventBus.getDefault().unregister(this);
        }
    }
}
