/*
 * Runs the chat composer bar: a text field with an emoji and sticker picker, an actions grid, a
 * hold-to-record audio mode, a quoted-message preview, group @-mention spans, and the
 * delete/forward bar shown during multi-select. initialize must run first. It inflates the layout,
 * binds the views, stores the fragment, activity, host view and actions, and creates the handler
 * that every show and hide step uses. The keyboard, emoticon picker and actions container share
 * one area, so each show method hides the other two and then posts a delayed show. Sending reads
 * the text and mention spans, applies any quote, and routes the message either to the bot outbox
 * or to ManagementMessageSender. saveState and restoreState carry the text, selection, spans and
 * quote across recreation.
 */
package com.jalrino.talk.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnTextChanged;

import com.google.gson.JsonObject;
import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;
import com.jalrino.common.util.KeyboardUtil;
import com.jalrino.common.util.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.account.AppPrefs;
import com.jalrino.talk.ui.agent.AgentOutbox;
import com.jalrino.talk.ui.agent.Notice;
import com.jalrino.talk.ui.chat.ValueUtils;
import com.jalrino.talk.ui.cxim.audio.AudioRecorderPanel;
import com.jalrino.talk.ui.cxim.conversation.activity.ConversationActivity;
import com.jalrino.talk.ui.cxim.conversation.fragment.ConversationFragment;
import com.jalrino.talk.ui.design.ChatQuoteHelper;
import com.jalrino.talk.ui.design.ChatQuotePreviewView;
import com.jalrino.talk.ui.management.ManagementMessageSender;
import com.jalrino.talk.ui.management.ManagementRepository;
import com.jalrino.talk.ui.performance.ChatTransitionTrace;
import com.jalrino.talk.ui.performance.PerformanceTracer;
import com.jalrino.talk.utils.MessageContentParser;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.netease.nim.uikit.common.util.string.StringUtil;
import com.netease.nim.uikit.session.actions.BaseAction;
import com.netease.nim.uikit.session.emoji.EmoticonPickerView;
import com.netease.nim.uikit.session.emoji.IEmoticonSelectedListener;
import com.netease.nim.uikit.session.emoji.MoonUtil;
import com.netease.nim.uikit.session.module.input.ActionsPanel;
import com.netease.nim.uikit.session.module.input.MessageEditWatcher;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class InputPanel extends FrameLayout implements View.OnClickListener, IEmoticonSelectedListener {

    public static final String TAG = InputPanel.class.getSimpleName();
    @BindView(R.id.textMessageLayout)
    RelativeLayout textMessageLayout;
    @BindView(R.id.switchLayout)
    FrameLayout switchLayout;
    @BindView(R.id.emoji_button)
    ImageView emoji_button;
    @BindView(R.id.buttonMoreFuntionInText)
    ImageView buttonMoreFuntionInText;
    @BindView(R.id.buttonSendMessage)
    ImageView buttonSendMessage;
    @BindView(R.id.editTextMessage)
    public EditText editTextMessage;
    @BindView(R.id.emoticon_picker_view)
    EmoticonPickerView emoticon_picker_view;
    @BindView(R.id.buttonAudioMessage)
    ImageView buttonAudioMessage;
    @BindView(R.id.audioRecord)
    Button audioRecord;
    @BindView(R.id.buttonTextMessage)
    ImageView buttonTextMessage;
    @BindView(R.id.messageActivityBottomLayout)
    LinearLayout messageActivityBottomLayout;
    /**
     * Multi-select bar views. initViews looks them up in hostView, not in this panel's own layout,
     * so they are null until initialize has run.
     */
    protected FrameLayout multiForwardLayout;
    protected TextView forwardSendButton;
    protected TextView deleteButton;
    /**
     * Created in initViews. Every delayed show and every dismiss is posted here, and release
     * removes all of its pending callbacks and messages.
     */
    protected android.os.Handler handler;
    private View hostView;
    private FragmentActivity activity;
    private Fragment fragment;
    private InputPanel.InputPanelStateListener stateListener;
    /**
     * Cleared by hideKeyboard. The next showKeyboard then moves the cursor to the end of the text
     * once and sets this back to true, so later shows keep the user's cursor position.
     */
    private boolean cursorAtEnd = true;
    /**
     * While true, onInputTextChanged returns at once. restoreState and insertMention set it so
     * that programmatic text changes do not open the mention picker or strip spans.
     */
    private boolean suppressTextChange = false;
    private MentionPopup mentionPopup;
    private AudioRecorderPanel audioRecorderPanel;
    private int conversationType; // set by setupConversation
    private LinearLayout actionsContainer;
    private List<BaseAction> actions;
    /**
     * Posted with a delay, or with zero delay from the toggles, so the keyboard is requested after
     * the panel being hidden has had a frame to collapse.
     */
    private Runnable showKeyboardRunnable = new Runnable() {
        @Override
        public void run() {
            showKeyboard(editTextMessage);
        }
    };
    private Runnable showActionsRunnable = new Runnable() {
        @Override
        public void run() {
            actionsContainer.setVisibility(VISIBLE);
        }
    };
    /**
     * Posted with a delay by showEmoticons. It makes the picker visible with stickers enabled and
     * registers this panel as the listener for emoji and sticker selections.
     */
    private Runnable showEmoticonRunnable = new Runnable() {
        @Override
        public void run() {
            emoticon_picker_view.setVisibility(VISIBLE);
            emoticon_picker_view.setWithSticker(true);
            emoticon_picker_view.show(InputPanel.this);
        }
    };
    /**
     * Root returned by inflating input_pannel into this view. ensureActionsLayout and
     * ActionsPanel.init search it for the actions grid.
     */
    private View inflatedView;
    /**
     * Set to false whenever the actions layout is inflated, so ActionsPanel.init runs exactly once
     * per inflated grid.
     */
    private boolean actionsInitialized;
    private MessageEditWatcher editWatcher;
    private Runnable dismissRunnable;
    /**
     * The pending quote, or null when none is shown. It is refreshed before every preview and
     * before saving, cleared after a send or a cancel, and restored from the saved bundle.
     */
    private MessageContentParser quote;
    /**
     * Delay used before showing the keyboard, emoticon picker or actions grid after the others
     * have been hidden.
     */
    private static final int POST_DELAY_MS = 200;
    /**
     * Blocks a second bot send while one is pending. It is cleared only by the callback of the
     * newest send.
     */
    private boolean sendingInProgress;
    /**
     * Incremented for each bot send. A callback re-enables the send button only if its captured
     * value still equals this field, so an older callback cannot unlock the button while a newer
     * send is running.
     */
    private long sendSequence;
    /**
     * Constructors only create the empty frame. Nothing is inflated or bound until initialize is
     * called.
     */
    public InputPanel(@NonNull Context context) {
        super(context);
    }

    /**
     * Inflates the actions layout into the bottom layout the first time it is needed and finds the
     * grid through inflatedView. It then initialises the panel at most once, using the
     * actionsInitialized flag.
     */
    private void ensureActionsLayout() {
        if (actionsContainer == null) {
            View.inflate(fragment.getActivity(), R.layout.nim_message_activity_actions_layout, messageActivityBottomLayout);
            actionsContainer = (LinearLayout) inflatedView.findViewById(R.id.actionsLayout);
            actionsInitialized = false;
        }
        initActionsPanel();
    }

    /**
     * Drops the quote and refreshes the preview, which hides the preview row because quote is now
     * null.
     */
    private void clearQuote() {
        quote = null;
        refreshQuotePreview();
    }

    /**
     * Removes any pending delayed show first. Otherwise hiding during the 200 ms delay would be
     * undone when the runnable fires.
     */
    private void hideActions() {
        handler.removeCallbacks(showActionsRunnable);
        if (null != actionsContainer) {
            actionsContainer.setVisibility(GONE);
        }
    }

    /**
     * Leaves audio mode: shows the text field and the audio toggle, and hides the record button
     * and the text toggle.
     */
    private void showTextButtons() {
        audioRecord.setVisibility(GONE);
        editTextMessage.setVisibility(VISIBLE);
        buttonTextMessage.setVisibility(GONE);
        buttonAudioMessage.setVisibility(VISIBLE);
    }

    private void hideEmoticonPicker() {
        handler.removeCallbacks(showEmoticonRunnable);
        if (null != emoticon_picker_view)
            emoticon_picker_view.setVisibility(GONE);
    }

    /**
     * Marks the cursor for moving to the end on the next show and cancels any queued keyboard show
     * before hiding. Clearing focus also makes updateSendButton fall back to the more-functions
     * button on the next focus change.
     */
    private void hideKeyboard() {
        cursorAtEnd = false;
        handler.removeCallbacks(showKeyboardRunnable);
        KeyboardUtil.hide(editTextMessage);
        editTextMessage.clearFocus();
    }

    /**
     * Needs hostView and actions to be set already; initialize assigns both before calling this.
     * It numbers each action with its list position, and onActivityResult relies on that numbering
     * to route results.
     */
    private void initViews() {
        multiForwardLayout = hostView.findViewById(R.id.messageActivityBottomMulitForwardLayout);
        deleteButton = hostView.findViewById(R.id.btn_delete);
        forwardSendButton = hostView.findViewById(R.id.btn_fba_send);
        // Passing false leaves the text as it is and only syncs the send and more-functions
        // buttons to the current text and focus.
        resetEditText(false);
        handler = new android.os.Handler();
        buttonTextMessage.setVisibility(GONE);
        buttonAudioMessage.setVisibility(VISIBLE);
        {
            forwardSendButton.setVisibility(VISIBLE);
        }
        // Listeners are attached after the handler exists, because their callbacks post to it.
        setupEditText();
        bindClickListeners();

        if (!actions.isEmpty()) {
            for (int i = 0; i < actions.size(); i++) {
                actions.get(i).setIndex(i);
            }
        }
    }

    private void initActionsPanel() {
        if (actionsInitialized) return;
        ActionsPanel.init(inflatedView, actions);
        actionsInitialized = true;
    }

    /**
     * 绑定事件监听
     */
    private void bindClickListeners() {
        emoji_button.setOnClickListener(this);
        buttonMoreFuntionInText.setOnClickListener(this);
        buttonSendMessage.setOnClickListener(this);
        buttonAudioMessage.setOnClickListener(this);
        buttonTextMessage.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        forwardSendButton.setOnClickListener(this);
    }

    /**
     * 设置文本输入框
     */

    private void setupEditText() {
        // Multi-line plain text, so Enter inserts a newline instead of triggering an IME action.
        editTextMessage.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);

        editTextMessage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch-down on the field closes an open mention picker and switches back to
                // text mode with a delayed keyboard show. Returning false lets the EditText still
                // handle the touch for cursor placement.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    closeMentionPicker();
                    switchToTextInput(true);
                }

                return false;
            }
        });


        editTextMessage.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus closes the mention picker. On any focus change the hint is cleared
                // and the send button is re-evaluated, because updateSendButton depends on focus.
                if (!hasFocus) {
                    closeMentionPicker();
                }
                editTextMessage.setHint("");
                updateSendButton(editTextMessage);
            }
        });

        editTextMessage.addTextChangedListener(new TextWatcher() {

            // onTextChanged saves the range of the change so that afterTextChanged can redraw
            // emoticons only in the inserted region.
            int start;
            int count;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                this.start = start;
                this.count = count;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSendButton(editTextMessage);

                // replace emoji 根据输入框的变化实时绘制表情
                MoonUtil.replaceEmoticons(fragment.getActivity(), s, start, count);

                // watcher
                if (editWatcher != null) {
                    editWatcher.afterTextChanged(s, start, count);
                }

                // 限制输入长度
                int editEnd = editTextMessage.getSelectionEnd();
                // The watcher removes itself while it trims and re-adds itself afterwards, so its
                // own deletions do not trigger afterTextChanged again.
                editTextMessage.removeTextChangedListener(this);
                while (StringUtil.counterChars(s.toString()) > 5000 && editEnd > 0) {
                    s.delete(editEnd - 1, editEnd);
                    editEnd--;
                }
                editTextMessage.setSelection(editEnd);
                editTextMessage.addTextChangedListener(this);
            }
        });

    }

    /**
     * 发送文本消息
     */
    private void sendMessage() {
        // Checks with ManagementMessageSender whether this conversation may send at all, before
        // the text is read. The activity is assumed to be a ConversationActivity throughout this
        // method.
        if (!ManagementMessageSender.canSend(activity, ((ConversationActivity) activity).convtype, ((ConversationActivity) activity).target)) {
            return;
        }
        Editable text = editTextMessage.getText();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // A quote that points to a group message and is still unresolved cannot be sent. The code
        // asks the repository to verify it and shows a toast telling the user to retry or cancel
        // the quote.
        if (quote != null && !quote.groupId.isEmpty() && "unresolved".equals(quote.getState())) {
            ManagementRepository.getOrCreate(activity).verifyQuote(quote.groupId, quote.messageId);
            ToastUtils.show("正在确认引用来源，请稍后重试；也可取消引用后发送");
            return;
        }
        List<String> atList = new ArrayList<>();
        // 1 means a normal send with the collected user ids. It becomes 2 when an @-all span is
        // found, and then the user id list is dropped and the message is sent with the at-all flag
        // instead.
        int extend = 1;
        // Mentions are only collected in group conversations (convtype 1). Duplicate user ids are
        // added once. The loop stops at the first @-all span, so spans after it are not added.
        if (((ConversationActivity) activity).convtype == 1) {
            MentionSpan[] spans = text.getSpans(0, text.length(), MentionSpan.class);
            if (spans != null && spans.length > 0) {
                for (MentionSpan span : spans) {
                    if (!atList.contains(span.getUserId())) {
                        atList.add(span.getUserId());
                    }
                    if (span.isAtAll()) {
                        extend = 2;
                        break;
                    }
                }
            }
        }
        // Also stops with a toast when the conversation target is empty.
        if (editTextMessage.getText().length() == 0 || ((ConversationActivity) activity).target.length() == 0) {
            ToastUtils.show("请输入消息");
            return;
        }

        String content = editTextMessage.getText().toString();
        // The quote is applied to the outgoing content, while the text field is left unchanged.
        // Both the bot path and the normal path send the quoted form.
        if (quote != null) {
            content = quote.parsed().applyTo(content);
        }
        // In one-to-one chats with a bot id, the message goes through AgentOutbox. The send button
        // is disabled until a callback for the newest send arrives.
        if (((ConversationActivity) activity).convtype == 0 && AgentOutbox.isBotId(((ConversationActivity) activity).target)) {
            if (sendingInProgress) {
                return;
            }
            String targetId = ((ConversationActivity) activity).target;
            // Captured so that the callback can tell whether the user edited the field or changed
            // the quote while the send was pending.
            String originalContent = editTextMessage.getText().toString();
            String account = AppPrefs.getAccount();
            String token = AppPrefs.getToken();
            MessageContentParser quoted = quote;
            long sequence = ++sendSequence;
            sendingInProgress = true;
            buttonSendMessage.setEnabled(false);
            AgentOutbox.sendTextWithReady(activity, targetId, content, result -> {
                // Callbacks do nothing if the view was detached, the activity is finishing, the
                // stored account or token changed, or the activity now shows a different target.
                // In those cases the button and input state are left as they are.
                if (!isAttachedToWindow() || activity.isFinishing()
                        || !TextUtils.equals(account, AppPrefs.getAccount())
                        || !TextUtils.equals(token, AppPrefs.getToken())
                        || !targetId.equals(((ConversationActivity) activity).target)) {
                    return;
                }
                if (sequence == sendSequence) {
                    sendingInProgress = false;
                    buttonSendMessage.setEnabled(true);
                }
                // only clear the input if the user hasn't changed it meanwhile
                if (TextUtils.equals(originalContent, editTextMessage.getText().toString()) && quote == quoted) {
                    editTextMessage.setText("");
                    clearQuote();
                }
            }, (code, message) -> {
                if (!isAttachedToWindow() || activity.isFinishing()
                        || !TextUtils.equals(account, AppPrefs.getAccount())
                        || !TextUtils.equals(token, AppPrefs.getToken())
                        || !targetId.equals(((ConversationActivity) activity).target)) {
                    return;
                }
                if (sequence == sendSequence) {
                    sendingInProgress = false;
                    buttonSendMessage.setEnabled(true);
                }
                // On failure, the input is never cleared, so the user can retry. The message is
                // shown as a toast only when it is not null.
                if (message != null) ToastUtils.show(message);
            });
            return;
        }

        // Unlike the bot path, the normal path clears the field and quote straight away, without
        // waiting for a send result.
        if (extend == 1) {
            ManagementMessageSender.getInstance().sendTextMessage(activity, ((ConversationActivity) activity).convtype, ((ConversationActivity) activity).target, content, atList, false);
        } else {
            ManagementMessageSender.getInstance().sendTextMessage(activity, ((ConversationActivity) activity).convtype, ((ConversationActivity) activity).target, content, new ArrayList<String>(), true);
        }
        editTextMessage.setText("");
        clearQuote();
    }

    /**
     * Builds the actions grid if needed, hides the picker and keyboard, then shows the grid after
     * POST_DELAY_MS and notifies the listener that the panel expanded.
     */
    private void showActions() {
        ensureActionsLayout();
        hideEmoticonPicker();
        hideKeyboard();
        handler.postDelayed(showActionsRunnable, POST_DELAY_MS);
        if (stateListener != null)
            stateListener.onInputPanelExpanded();
    }

    /**
     * Hides the keyboard and actions and leaves audio mode. It keeps focus in the field so the
     * emoji picker can insert at the cursor, then shows the picker after POST_DELAY_MS.
     */
    private void showEmoticons() {
        hideKeyboard();
        hideActions();
        showTextButtons();
        editTextMessage.requestFocus();
        handler.postDelayed(showEmoticonRunnable, POST_DELAY_MS);
        if (stateListener != null)
            stateListener.onInputPanelExpanded();
    }

    /**
     * Swaps the text field for the record button and collapses every panel and the keyboard.
     */
    private void showAudioMode() {
        editTextMessage.setVisibility(GONE);
        audioRecord.setVisibility(VISIBLE);

        hideKeyboard();
        hideEmoticonPicker();
        hideActions();
        buttonAudioMessage.setVisibility(GONE);
        buttonTextMessage.setVisibility(VISIBLE);
    }

    /**
     * A container that is null or GONE counts as closed. Closing re-opens the keyboard on the next
     * loop. Either way the bar returns to text mode.
     */
    private void toggleActions() {
        if (null == actionsContainer || actionsContainer.getVisibility() == View.GONE) {
            showActions();
        } else {
            hideActions();
            handler.postDelayed(showKeyboardRunnable, 0);
        }
        showTextButtons();

    }

    private void toggleEmoticons() {
        if (null == emoticon_picker_view || emoticon_picker_view.getVisibility() == View.GONE) {
            showEmoticons();
        } else {
            hideEmoticonPicker();
            handler.postDelayed(showKeyboardRunnable, 0);
        }
    }

    /**
     * Refreshes the quote before binding it. A null quote hides the preview row and removes the
     * click listener; otherwise a tap opens the quoted message.
     */
    private void refreshQuotePreview() {
        if (quote != null) {
            quote = quote.refresh();
        }
        findViewById(R.id.chat_quote_preview).setVisibility(quote == null ? View.GONE : View.VISIBLE);
        ChatQuotePreviewView summary = findViewById(R.id.chat_quote_summary);
        summary.bind(quote, fragment, false);
        summary.setOnClickListener(quote == null ? null : v -> ChatQuoteHelper.showQuotedMessage(fragment, quote));
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && closeMentionPicker()) {
            return true;
        }
        return super.dispatchKeyEventPreIme(event);
    }

    public void showBottomLayout() {
        messageActivityBottomLayout.setVisibility(VISIBLE);
    }

    public String getEditTextContent() {
        return editTextMessage.getText().toString();
    }

    /**
     * Dispatches by view id. Delete and forward assume the fragment is a ConversationFragment.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.emoji_button) {
            toggleEmoticons();
        } else if (v.getId() == R.id.buttonMoreFuntionInText) {
            toggleActions();
        } else if (v.getId() == R.id.buttonSendMessage) {
            sendMessage();
        } else if (v.getId() == R.id.buttonAudioMessage) {
            showAudioMode();
        } else if (v.getId() == R.id.buttonTextMessage) {
            switchToTextInput(true);
        } else if (v.getId() == R.id.btn_delete) {
            ((ConversationFragment) fragment).getDemoConversationMessageAdapter().onMulitDelete();
        } else if (v.getId() == R.id.btn_fba_send) {
            ((ConversationFragment) fragment).onMultiForward();
        }
    }

    @Override
    public void onEmojiSelected(String key) {
        Editable mEditable = editTextMessage.getText();
        // "/DEL" from the picker is turned into a Backspace key-down, so deletion goes through the
        // same path as the keyboard, including mention-span handling.
        if (key.equals("/DEL")) {
            editTextMessage.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        } else {
            int start = editTextMessage.getSelectionStart();
            int end = editTextMessage.getSelectionEnd();
            // A negative selection start, which happens when there is no selection, becomes 0. The
            // key then replaces the selected range.
            start = (start < 0 ? 0 : start);
            mEditable.replace(start, end, key);

            int editEnd = editTextMessage.getSelectionEnd();
            // Re-scans the whole text for emoticons, not just the inserted key, and then restores
            // the cursor saved just after the insert.
            MoonUtil.replaceEmoticons(fragment.getActivity(), mEditable, 0, mEditable.toString().length());

            editTextMessage.setSelection(editEnd);
        }
    }

    @OnTextChanged(value = R.id.editTextMessage, callback = OnTextChanged.Callback.TEXT_CHANGED)
    void onInputTextChanged(CharSequence s, int start, int before, int count) {
        if (suppressTextChange) return;
        if (activity.getCurrentFocus() == editTextMessage && conversationType == 1) {
            if (mentionPopup != null) mentionPopup.onTextChanged(s, start, before, count);

            // A single inserted '@' opens the mention picker anchored at that position.
            if (before == 0 && count == 1 && s.charAt(start) == '@') {
                startMentionAt(start);
            }

            // When a single character is deleted right at the end of an inclusive-exclusive span,
            // the rest of the mention text is deleted as a whole. A deletion inside any other span
            // only removes the span and keeps its text. For example, with a span over 0..6,
            // deleting the character at 5 gives start 5; since the span end is no longer 5, the
            // span is dropped.
            if (before == 1 && count == 0) { // delete one character.
                Editable editable = editTextMessage.getText();
                MentionSpan[] spans = editable.getSpans(0, editable.length(), MentionSpan.class);
                if (spans != null) {
                    for (MentionSpan span : spans) {
                        if (editable.getSpanEnd(span) == start && editable.getSpanFlags(span) == Spannable.SPAN_INCLUSIVE_EXCLUSIVE) {
                            editable.delete(editable.getSpanStart(span), editable.getSpanEnd(span));
                            editable.removeSpan(span);
                            break;
                        } else if (start >= editable.getSpanStart(span) && start < editable.getSpanEnd(span)) {
                            editable.removeSpan(span);
                            break;
                        }
                    }
                }
            }

            // Typing inside a mention breaks it: the first span containing the insertion point
            // loses its span marking but keeps its text.
            if (before == 0 && count > 0) {
                Editable editable = editTextMessage.getText();
                MentionSpan[] spans = editable.getSpans(0, editable.length(), MentionSpan.class);
                if (spans != null) {
                    for (MentionSpan span : spans) {
                        if (start >= editable.getSpanStart(span) && start < editable.getSpanEnd(span)) {
                            editable.removeSpan(span);
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onOfficialPackStickerSelected(String packId, int stickerId, String stickerUrl, String url) {
        ManagementMessageSender.getInstance().sendStickerMessage(fragment.getActivity(), ((ConversationActivity) activity).convtype, ((ConversationActivity) activity).target,
                packId, stickerId, url);
    }

    @Override
    public void onStickerSelected(String catalog, String sticker) {
        PerformanceTracer.trace(PerformanceTracer.sessionId(), "tap", ((ConversationActivity) activity).convtype, ((ConversationActivity) activity).target, 13);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("stickUrl", sticker);
        ManagementMessageSender.getInstance().sendCustomMessage(fragment.getActivity(), ((ConversationActivity) activity).convtype, ((ConversationActivity) activity).target, jsonObject, 13, "斗图", new ArrayList<String>(), false);
    }

    /**
     * Moves the cursor to the end only when cursorAtEnd was cleared by hideKeyboard, then shows
     * the IME and reports the panel as expanded.
     */
    private void showKeyboard(EditText editText) {
        editText.requestFocus();
        if (!cursorAtEnd) {
            // set cursor to the last letter
            editText.setSelection(editText.getText().length());
            cursorAtEnd = true;   // only first time
        }
        KeyboardUtil.show(editText);
        if (stateListener != null) {
            stateListener.onInputPanelExpanded();
        }
    }

    /**
     * Clears the text only when passed true; the send button state is synced either way.
     */
    private void resetEditText(boolean hasMusicUrl) {
        if (hasMusicUrl) {
            editTextMessage.setText("");
        }
        updateSendButton(editTextMessage);
    }

    public void updateQuotePreview() {
        refreshQuotePreview();
    }

    public void setEditTextContent(String stringToReturn) {
        editTextMessage.setText(stringToReturn);
    }

    /**
     * Styles the forward button as active only when between 1 and 15 messages are selected. For
     * example, 0 or 16 gives the muted look. Only the appearance changes; the click listener stays
     * attached.
     */
    public void setMulitButtonStatus(int size) {
        boolean enable = (size > 0 && size <= 15);
        forwardSendButton.setBackgroundResource(enable ? R.drawable.im_message_send_button : R.drawable.im_message_send_muted);
        forwardSendButton.setTextColor(ContextCompat.getColor(getContext(), enable ? R.color.im_on_primary : R.color.im_text_secondary));
    }

    public void setOnConversationInputPanelStateChangeListener(InputPanelStateListener listener) {
        this.stateListener = listener;
    }

    public void setWatcher(MessageEditWatcher watcher) {
        this.editWatcher = watcher;
    }

    /**
     * Throws away any mention picker built for the previous target and stores the conversation
     * type that gates mention handling. A one-to-one chat with a bot id hides the audio toggle and
     * shows the more-functions button.
     */
    public void setupConversation(String target, int convtype) {
        if (mentionPopup != null) {
            mentionPopup.destroy();
            mentionPopup = null;
        }
        this.conversationType = convtype;
        if (convtype == 0 && AgentOutbox.isBotId(target)) {
            buttonAudioMessage.setVisibility(GONE);
            buttonMoreFuntionInText.setVisibility(VISIBLE);
        }
    }

    /**
     * Hides the keyboard, actions and picker from one lazily created runnable. Unless immediate is
     * true, it waits the system double-tap timeout first.
     */
    private void scheduleDismiss(boolean immediate) {
        if (dismissRunnable == null) {
            dismissRunnable = new Runnable() {
                @Override
                public void run() {
                    hideKeyboard();
                    hideActions();
                    hideEmoticonPicker();
                }
            };
        }
        long delay = immediate ? 0 : ViewConfiguration.getDoubleTapTimeout();
        handler.postDelayed(dismissRunnable, delay);
    }

    /**
     * Leaves audio mode and closes both panels. It then either shows the keyboard after
     * POST_DELAY_MS or hides it right away.
     */
    private void switchToTextInput(boolean showKeyboard) {
        hideEmoticonPicker();
        hideActions();
        audioRecord.setVisibility(GONE);
        editTextMessage.setVisibility(VISIBLE);

        buttonTextMessage.setVisibility(GONE);
        buttonAudioMessage.setVisibility(VISIBLE);
        textMessageLayout.setVisibility(VISIBLE);

        if (showKeyboard) {
            handler.postDelayed(showKeyboardRunnable, POST_DELAY_MS);
        } else {
            hideKeyboard();
        }
    }

    /**
     * Destroys the mention picker, removes all pending handler callbacks, drops the state listener
     * and detaches the audio recorder. The handler check covers a call made before initialize has
     * run.
     */
    public void release() {
        if(mentionPopup != null) {
          mentionPopup.destroy();
          mentionPopup = null;
        }
        if (handler != null) handler.removeCallbacksAndMessages(null);
        stateListener = null;
        if (audioRecorderPanel != null) audioRecorderPanel.detach();
    }

    /**
     * Returns null outside group conversations (convtype 1). @-all spans are left out of the user
     * id list; the text and target are taken as they are.
     */
    public Notice buildMentionRequest() {
        if (!(activity instanceof ConversationActivity) || ((ConversationActivity) activity).convtype != 1) {
            return null;
        }
        Editable editable = editTextMessage.getText();
        List<String> mentions = new ArrayList<>();
        for (MentionSpan span : editable.getSpans(0, editable.length(), MentionSpan.class)) {
            if (!span.isAtAll()) mentions.add(span.getUserId());
        }
        return Notice.create(
                AppPrefs.getAccount(), ((ConversationActivity) activity).target, editable.toString(), mentions);
    }

    /**
     * Rebuilds the current request and clears the input and quote only if the given request
     * matches it field by field. If the user edited the field in the meantime, the input is kept.
     */
    public void sendAgentMessage(Notice request) {
        Notice current = buildMentionRequest();
        if (current != null && request.matches(current.label, current.value, current.detail, current.items)) {
            editTextMessage.setText("");
            clearQuote();
        }
    }

    private void sendAudioFile(int durationS, File audioFile) {
        ManagementMessageSender.getInstance().sendAudioMessage(activity, ((ConversationActivity) activity).convtype, ((ConversationActivity) activity).target, durationS, audioFile);
    }

    /**
     * Blank-only text counts as empty. The send button replaces the more-functions button only
     * while the text is non-blank and the field has focus.
     */
    private void updateSendButton(EditText editText) {
        boolean textNotEmpty = !TextUtils.isEmpty(StringUtil.removeBlanks(editText.getText().toString()));
        if (textNotEmpty && editText.hasFocus()) {
            buttonMoreFuntionInText.setVisibility(GONE);
            buttonSendMessage.setVisibility(VISIBLE);
        } else {
            buttonSendMessage.setVisibility(GONE);
            buttonMoreFuntionInText.setVisibility(VISIBLE);
        }
    }

    /**
     * onActivityResult，action返回
     */

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 118 is the request code the favorite photo picker starts with in initialize. The picker
        // gets the chosen URI only on RESULT_OK with data; otherwise it gets null.
        if (requestCode == 118) {
            if (emoticon_picker_view != null) {
                emoticon_picker_view.onFavoritePhotoResult(resultCode == Activity.RESULT_OK && data != null ? data.getData() : null);
            }
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // Bits 8–15 of the request code hold the action's list position plus one, and the low byte
        // is the action's own code. For example, 0x0203 gives index 2, which means actions.get(1),
        // and the action receives code 3.
        int index = requestCode << 16 >> 24;
        // An index of 0 means the code does not belong to any action, so it is ignored.
        if (index != 0) {
            index--;
            if (index < 0 || index >= actions.size()) {
                LogUtil.d(TAG, "request code out of actions' range");
                return;
            }

            BaseAction action = actions.get(index);
            if (action != null) {
                action.onActivityResult(requestCode & 0xff, resultCode, data);
            }
        }
    }

    public void setMultiForwardVisible(boolean visable) {
        if (multiForwardLayout != null) {
            multiForwardLayout.setVisibility(visable ? VISIBLE : GONE);
        }
    }

    /**
     * A quote is rebuilt only if a summary was saved; its reference defaults to empty ids and the
     * "active" state. The preview is refreshed before the text is restored.
     */
    public void restoreState(Bundle bundle) {
        if (bundle == null) return;
        quote = bundle.containsKey("quote_summary") ? MessageContentParser.create(bundle.getString("quote_sender"),
                bundle.getString("quote_summary"), bundle.getString("quote_media")) : null;
        if (quote != null) {
            quote = quote.withRef(bundle.getString("quote_gid", ""), bundle.getString("quote_message_id", ""),
                    bundle.getString("quote_state", "active"));
        }
        refreshQuotePreview();
        SpannableStringBuilder content = new SpannableStringBuilder(bundle.getString("text", ""));
        ArrayList<Bundle> mentions = bundle.getParcelableArrayList("mentions");
        if (mentions != null) for (Bundle item : mentions) {
            int start = item.getInt("start"), end = item.getInt("end");
            // Saved mention spans are reapplied with their original flags. Any span that
            // ValueUtils.isInRange rejects for the restored text length is skipped.
            if (ValueUtils.isInRange(start, end, content.length())) {
                content.setSpan(item.getBoolean("all") ? new MentionSpan(true) : new MentionSpan(item.getString("uid")),
                        start, end, item.getInt("flags"));
            }
        }
        // Restores the text and the clamped selection with mention handling switched off, so the
        // restored '@' characters and spans are not processed again. For example, a saved
        // selection of 12 with 8 characters of text becomes 8.
        suppressTextChange = true;
        try {
            editTextMessage.setText(content);
            editTextMessage.setSelection(Math.max(0, Math.min(bundle.getInt("selection"), content.length())));
        } finally {
            suppressTextChange = false;
        }
    }

    public interface InputPanelStateListener {
        void onInputPanelExpanded();

        void onInputPanelCollapsed();
    }

    /**
     * Ignores null messages and messages of types that cannot be quoted. A message id of 0 or less
     * is rejected with a toast asking the user to wait for the send to finish.
     */
    public void quoteMessage(QueryMessageBean bean) {
        if (bean == null) {
            return;
        }
        if (bean.getMsgId() <= 0) {
            ToastUtils.show("请等待消息发送完成后再引用");
            return;
        }
        if (!MessageContentParser.isQuotable(bean.getContent_type())) return;
        String sender = TextUtils.isEmpty(bean.getDisplay_name()) ? bean.getFrom() : bean.getDisplay_name();
        // The sender is the display name, or the from id when the name is empty. The group id is
        // filled in only for group conversations; then the preview is shown and the keyboard
        // opened.
        quote = MessageContentParser.fromMessage(bean.getContent_type(), bean.getContent(), sender)
                .withRef(fragment instanceof ConversationFragment && ((ConversationFragment) fragment).getConvType() == 1
                        ? ((ConversationFragment) fragment).getTarget() : "",
                        String.valueOf(bean.getMsgId()), "active");
        refreshQuotePreview();
        switchToTextInput(true);
    }

    /**
     * The order matters. Inflating comes before binding; fragment and activity are stored before
     * any listener is used; hostView and actions are stored before initViews. The trace phases
     * only time each step.
     */
    public void initialize(Fragment fragment, View hostView, List<BaseAction> actions) {
        try (ChatTransitionTrace.PhaseTrace ignored = ChatTransitionTrace.startPhase(ChatTransitionTrace.Phase.INPUT_INIT)) {
            try (ChatTransitionTrace.PhaseTrace ignoredInflate = ChatTransitionTrace.startPhase(ChatTransitionTrace.Phase.INPUT_INFLATE)) {
                inflatedView = LayoutInflater.from(getContext()).inflate(R.layout.input_pannel, this, true);
            }
            try (ChatTransitionTrace.PhaseTrace ignoredBind = ChatTransitionTrace.startPhase(ChatTransitionTrace.Phase.INPUT_BIND)) {
                ButterKnife.bind(this, this);
            }
            activity = fragment.getActivity();
            this.fragment = fragment;
            // The favorite photo picker opens the system document picker for images with request
            // code 118, but only while the fragment is still added.
            emoticon_picker_view.setFavoritePhotoPicker(() -> {
                if (!fragment.isAdded()) return;
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT).setType("image/*")
                        .addCategory(Intent.CATEGORY_OPENABLE);
                fragment.startActivityForResult(intent, 118);
            });
            this.hostView = hostView;
            this.actions = actions;
            try (ChatTransitionTrace.PhaseTrace ignoredCore = ChatTransitionTrace.startPhase(ChatTransitionTrace.Phase.INPUT_CORE)) {
                initViews();
            }
            findViewById(R.id.chat_quote_cancel).setOnClickListener(v -> clearQuote());
            // Stops the framework from saving and restoring the field by itself, because saveState
            // and restoreState do that together with the spans and the quote.
            editTextMessage.setSaveEnabled(false);
            try (ChatTransitionTrace.PhaseTrace ignoredAudio = ChatTransitionTrace.startPhase(ChatTransitionTrace.Phase.INPUT_AUDIO)) {
                audioRecorderPanel = new AudioRecorderPanel(getContext());
                audioRecorderPanel.attach(hostView, audioRecord);
                audioRecorderPanel.setRecordListener(new AudioRecorderPanel.RecordListener() {
                    @Override public void onRecordFinished(String path, int durationS) {
                        // Sends only if the recorded file exists and is not empty; otherwise the
                        // failure is logged.
                        if (new File(path).exists() && Uri.parse(path) != null) {
                            File audioFile = new File(Uri.parse(path).getPath());
                            if (audioFile.exists() && audioFile.length() != 0)
                                sendAudioFile(durationS, audioFile);
                            else Log.e("ConversationViewModel", "send audio file fail");
                        }
                    }
                    @Override public void onRecordDiscarded(String reason) { ToastUtils.show(reason); }
                    @Override public void onStateChanged(AudioRecorderPanel.RecordState state) {
                        // The cancel state shows the fragment's cancel toast. This assumes the
                        // fragment is a ConversationFragment.
                        if (state == AudioRecorderPanel.RecordState.CANCEL) ((ConversationFragment) fragment).showAudioCancelToast();
                    }
                });
            }
        }
    }

    public void hideBottomLayout() {
        messageActivityBottomLayout.setVisibility(View.GONE);
    }

    public InputPanel(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Reads whether the picker or actions grid is showing before the dismiss is scheduled. The
     * dismiss runs at once when force is true, and after the double-tap timeout otherwise.
     */
    public boolean hidePanelsIfVisible(boolean force) {
        boolean visible = (emoticon_picker_view != null && emoticon_picker_view.getVisibility() == View.VISIBLE)
                || (actionsContainer != null && actionsContainer.getVisibility() == View.VISIBLE);
        scheduleDismiss(force);
        return visible;
    }

    /**
     * The sender is saved before the quote is refreshed, and the other fields after. An unresolved
     * state is saved as "active", so verification starts over after restore.
     */
    public Bundle saveState() {
        Bundle out = new Bundle();
        if (quote != null) {
            out.putString("quote_sender", quote.sender);
            quote = quote.refresh();
            out.putString("quote_summary", quote.summary);
            out.putString("quote_gid", quote.groupId);
            out.putString("quote_message_id", quote.messageId);
            out.putString("quote_state", "unresolved".equals(quote.getState()) ? "active" : quote.getState());
            if (quote.media != null) out.putString("quote_media", quote.media.toJson());
        }
        Editable text = editTextMessage.getText();
        out.putString("text", text.toString());
        out.putInt("selection", editTextMessage.getSelectionEnd());
        ArrayList<Bundle> mentions = new ArrayList<>();
        // Each mention is saved with its start, end, span flags, user id and @-all flag, so
        // restoreState can rebuild it exactly.
        for (MentionSpan span : text.getSpans(0, text.length(), MentionSpan.class)) {
            Bundle b = new Bundle();
            b.putInt("start", text.getSpanStart(span));
            b.putInt("end", text.getSpanEnd(span));
            b.putInt("flags", text.getSpanFlags(span));
            b.putString("uid", span.getUserId());
            b.putBoolean("all", span.isAtAll());
            mentions.add(b);
        }
        out.putParcelableArrayList("mentions", mentions);
        return out;
    }

    public InputPanel(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Checks the range and throws on a bad one, then closes the picker. Spans touching the range
     * are removed: a zero-length range hits spans with s ≤ start < e, and any other range hits
     * half-open overlaps. For example, a span over 3..7 survives 7..7 but not 5..9.
     */
    public void insertMention(int start, int end, CharSequence display) {
        Editable editable = editTextMessage.getEditableText();
        if (start < 0 || end < start || end > editable.length()) throw new IndexOutOfBoundsException();
        if (display == null) throw new NullPointerException("mention");
        closeMentionPicker();
        for (MentionSpan span : editable.getSpans(0, editable.length(), MentionSpan.class)) {
            int s = editable.getSpanStart(span), e = editable.getSpanEnd(span);
            boolean overlaps = start == end ? s <= start && start < e : s < end && start < e;
            if (overlaps) editable.removeSpan(span);
        }
        // Keeps the caller's flag value and restores it afterwards, so a call from inside
        // restoreState or another suppressed edit does not re-enable mention handling too early.
        boolean previous = suppressTextChange;
        suppressTextChange = true;
        try { editTextMessage.getEditableText().replace(start, end, display); }
        finally { suppressTextChange = previous; }
    }

    /**
     * Creates the mention picker for the current target on first use and shows it anchored at the
     * '@' position.
     */
    private void startMentionAt(int atStart) {
        if (mentionPopup == null) {
            mentionPopup = new MentionPopup(this, ((ConversationActivity) activity).target);
        }
        mentionPopup.show(atStart);
    }

    /**
     * Returns true only if a mention picker exists and its dismiss reports that it was open.
     */
    public boolean closeMentionPicker() {
        return mentionPopup != null && mentionPopup.dismiss();
    }


    @TargetApi(21)
    public InputPanel(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr,
                      int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
