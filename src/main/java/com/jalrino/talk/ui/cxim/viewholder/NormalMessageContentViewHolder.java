/*
 * Binds the shared frame of a chat message row around the content that a subclass draws: the
 * portrait, sender name, role chip, send-status views and multi-select checkbox. onBind sets the
 * fields and status views first and then calls the abstract onBind. After that it sets up the
 * portrait and the click, long-click and selection listeners, all of which read the message
 * captured at bind time. Many actions are asynchronous, such as group lookups, moderation, hiding
 * and resending. A bind token, the fragment's view generation and BooleanSupplier scopes let those
 * late callbacks drop their result once the row, conversation, account or session token has
 * changed. The retry handler and the context-menu methods resend, recall, hide or moderate a
 * message, and on success they remove the row through the fragment's adapter.
 */
package com.jalrino.talk.ui.cxim.viewholder;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.Optional;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.FileUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selbelia.mpImSdk.DataBase.Entities.GroupDB;
import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.selbelia.mpImSdk.Remote.GetGroupInfoWithMemberTotalCallBack;
import com.makeramen.roundedimageview.RoundedImageView;
import com.jalrino.common.utils.ToastUtils;
import com.jalrino.common.baserx.RxManager;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.agent.AiAssistantsActivity;
import com.jalrino.talk.ui.agent.GroupRobotsActivity;
import com.jalrino.talk.ui.agent.AgentOutbox;
import com.jalrino.talk.ui.agent.AssistantNameResolver;
import com.jalrino.talk.ui.chat.InvitationCard;
import com.jalrino.talk.ui.cxim.activity.SearchMessageNewImActivity;
import com.jalrino.talk.ui.cxim.adapter.ConversationMessageAdapter;
import com.jalrino.talk.ui.cxim.conversation.fragment.ConversationFragment;
import com.jalrino.talk.ui.chat.TribeHighlight;
import com.jalrino.talk.ui.chat.FriendInfoCache.CachedFriend;
import com.jalrino.talk.ui.chat.ManagementPermissions;
import com.jalrino.talk.ui.chat.MemberMenuDialog;
import com.jalrino.talk.ui.chat.DelegationMarkers;
import com.jalrino.talk.ui.role.RoleBadgeStyle;
import com.jalrino.talk.ui.role.RoleText;
import com.jalrino.talk.ui.role.GroupRoleCache;
import com.jalrino.talk.ui.design.AvatarLoader;
import com.jalrino.talk.ui.design.TextHelper;
import com.jalrino.talk.ui.media.ModerationSendQueue;
import com.jalrino.talk.ui.account.AppPrefs;
import com.jalrino.talk.ui.management.ManagementRepository;
import com.jalrino.talk.ui.management.ManagementMessageSender;
import com.jalrino.talk.ui.management.ManagementHelper;
import com.jalrino.talk.ui.management.MemberModerationSheet;
import com.jalrino.talk.ui.management.ReportDialogs;
import com.jalrino.talk.ui.performance.PerformanceTracer;
import com.jalrino.talk.ui.team.activity.UserDataActivity;
import com.jalrino.talk.utils.MessageContentParser;
import com.jalrino.talk.widget.InputPanel;
import com.jalrino.talk.widget.menu.annotation.ContextMenuAction;
import com.netease.nim.uikit.cache.TeamDataCache;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class NormalMessageContentViewHolder extends MessageContentViewHolder {
    @BindView(R.id.portraitImageView)
    RoundedImageView portraitImageView;
    @BindView(R.id.nameTextView)
    TextView nameTextView;
    @BindView(R.id.contentFrameLayout)
    protected FrameLayout contentFrameLayout;
    /**
     * Typed reference to the owning conversation screen, stored beside the superclass copy so this
     * class can reach its target, ConvType, input panel, caches and view generation.
     */
    ConversationFragment fragment;
    /**
     * Same object as message, kept so the retry click handler, which gets only the View, can reach
     * the bound message.
     */
    QueryMessageBean messageBean;
    @BindView(R.id.ivError)
    protected ImageView alertButton;
    @Nullable
    @BindView(R.id.deliveryProgressBar)
    ProgressBar deliveryProgressBar;
    @Nullable
    @BindView(R.id.singleReceiptImageView)
    ImageView singleReceiptImageView;
    @Nullable
    @BindView(R.id.groupReceiptFrameLayout)
    FrameLayout groupReceiptFrameLayout;
    @Nullable
    @BindView(R.id.readProgressBar)
    ProgressBar readProgressBar;
    @BindView(R.id.errorLinearLayout)
    LinearLayout errorLinearLayout;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.ckb_mseeage_select)
    CheckBox ckb_mseeage_select;
    /**
     * Replaced with a fresh Object on every bind and cleared on recycle. Async work that captured
     * an older token is rejected by identity comparison in runForPortraitBinding.
     */
    private Object portraitBindToken;

    public NormalMessageContentViewHolder(@NonNull ConversationFragment fragment, RecyclerView.Adapter adapter, View itemView) {
        super(fragment, adapter, itemView);
        this.fragment = fragment;
    }

    /**
     * Returns true, and so stops the retry flow, only when a moderation queue exists and has
     * rejected this message. The rejected text is then put back into the draft box for editing
     * instead of resending it. If the input panel or its EditText is missing, the method returns
     * false and the normal retry continues.
     */
    protected boolean editRejected( QueryMessageBean message) {
        ModerationSendQueue moderationQueue = ModerationSendQueue.peekInstance();
        if (moderationQueue == null || !moderationQueue.isRejected(message)) {
            return false;
        }
        InputPanel inputPanel = fragment.inputPanelFrameLayout;
        if (inputPanel == null) return false;
        EditText draftInput = inputPanel.editTextMessage;
        if (draftInput == null) return false;
        String text = MessageContentParser.extractText(message.getContent());
        // getSelectionStart returns -1 when the field has no selection, so the value is clamped to
        // 0, which inserts at the start instead of throwing.
        int start = Math.max(0, draftInput.getSelectionStart());
        draftInput.getText().insert(start, text);
        // The field is focused before the soft-keyboard request, because showSoftInput acts on the
        // view that holds focus.
        draftInput.requestFocus();
        InputMethodManager inputMethod = (InputMethodManager) draftInput.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethod != null) {
            inputMethod.showSoftInput(draftInput, InputMethodManager.SHOW_IMPLICIT);
        }
        return true;
    }

    /**
     * Snapshots the conversation target, user id, IM token and view generation now. The returned
     * supplier is true only while the fragment is still added, resumed and attached and all four
     * values still match. For example, if the user switches to another conversation, the target or
     * generation differs, so callbacks for this message do nothing.
     */
    public BooleanSupplier messageActionScope(QueryMessageBean message) {
        final String conversationTarget = fragment.getTarget();
        final String accountId = ChatManager.Instance().getUserId();
        final String sessionToken = AppPrefs.getImToken();
        final int generation = fragment.getConversationViewGeneration();
        return () -> fragment.isAdded()
                && fragment.isResumed()
                && fragment.getActivity() != null
                && generation == fragment.getConversationViewGeneration()
                && TextUtils.equals(conversationTarget, fragment.getTarget())
                && TextUtils.equals(accountId, ChatManager.Instance().getUserId())
                && TextUtils.equals(sessionToken, AppPrefs.getImToken());
    }

    private void setSenderName(QueryMessageBean message,
                               int position) {
        if (message.getType() == 0 && message.getContent_type() != 0) {
            nameTextView.setVisibility(View.GONE);
            return;
        }
        if (message.getType() == 1 && message.getContent_type() != 0) {
            if (position > 0) {
                QueryMessageBean prevMessage = fragment.getDemoConversationMessageAdapter().getItem(position - 1);
                if (prevMessage.getFrom().equals(message.getFrom())) {
                    nameTextView.setVisibility(View.GONE);

                } else {
                    nameTextView.setVisibility(View.VISIBLE);
                    nameTextView.setText(message.getDisplay_name());
                }
            } else {
                nameTextView.setVisibility(View.VISIBLE);
                nameTextView.setText(message.getDisplay_name());
            }

        }
    }

    /**
     * Hook for subclasses: returning false hides the portrait wherever the visibility logic below
     * would otherwise show it.
     */
    protected boolean isShowHeadImage() {
        return true;
    }

    @Override
    public void onBind(QueryMessageBean message, int position) {
        // The token is renewed before anything else, so callbacks that belong to whatever this
        // recycled row showed before stop matching at once.
        portraitBindToken = new Object();
        super.onBind(message, position);
        // The label is only present in some layouts. It shows when DelegationMarkers marks the
        // message as delegated and is hidden again in onViewRecycled.
        View delegatedLabel = itemView.findViewById(R.id.mcpSourceLabel);
        if (delegatedLabel != null) {
            delegatedLabel.setVisibility(DelegationMarkers.isDelegated(message)
                    ? View.VISIBLE : View.GONE);
        }

        this.message = message;
        this.position = position;
        this.messageBean = message;

        // Status views are set before the subclass binds its content, so they are correct even if
        // that binding throws.
        setSendStatus(message);

        // An exception from the subclass binding is caught here so the portrait, name, checkbox
        // and listeners below are still bound for this row.
        try {
            onBind(message);
        } catch (Exception e) {
            String failure = "Message binding failed: " + e.getClass().getSimpleName();
            Log.e(getClass().getSimpleName(), failure, e);
        }

        // Direction 1 always follows isShowHeadImage. In a ConvType 0 conversation, a cached
        // sender whose type is not 0 gets no portrait unless TextHelper says the account is a
        // helper account. An unknown sender or any other conversation type falls back to
        // isShowHeadImage.
        if (message.getDirection() == 1) {
            portraitImageView.setVisibility(isShowHeadImage() ? View.VISIBLE : View.GONE);
        } else {
            if (fragment.ConvType == 0) {
                CachedFriend user = fragment.senderIdentity(message.getFrom());
                if (user != null) {
                    if (user.type == 0 || TextHelper.isHelperAccount(message.getFrom())) {
                        portraitImageView.setVisibility(isShowHeadImage() ? View.VISIBLE : View.GONE);
                    } else {
                        portraitImageView.setVisibility(View.GONE);
                    }
                } else {
                    portraitImageView.setVisibility(isShowHeadImage() ? View.VISIBLE : View.GONE);
                }
            } else {
                portraitImageView.setVisibility(isShowHeadImage() ? View.VISIBLE : View.GONE);
            }
        }
        // Converts a 12dp radius to pixels. At density 3.0 the corner radius is 36px.
        portraitImageView.setCornerRadius(portraitImageView.getResources().getDisplayMetrics().density * 12);
        CachedFriend user = fragment.senderIdentity(message.getFrom());
        // The message's own avatar is preferred, with the cached friend avatar as the default when
        // it is blank. AvatarLoader also gets the sender id for its fallback image.
        String portrait = TextHelper.defaultIfBlank(message.getAvatar(), user == null ? null : user.avatar);
        AvatarLoader.loadAvatarWithFallback(portraitImageView, portrait, message.getFrom(), false);
        if (ckb_mseeage_select != null) {
            // Restores the checked state from the adapter's selection list, because a recycled
            // checkbox may still hold another row's state.
            ckb_mseeage_select.setChecked(getMsgAdapter().getmSelectedMsgs().contains(message));
        }
        setCheckBox();
        // One listener serves both the content frame and the checkbox, so either tap updates the
        // same selection.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Content types 2, 15 and 18 cannot join a multi-selection. The box is unchecked
                // again and a toast explains why, and the tap does nothing else while multi-select
                // is on.
                if (message.getContent_type() == 2 || message.getContent_type() == 15 || message.getContent_type() == 18) {
                    if (adapter instanceof ConversationMessageAdapter && getMsgAdapter().getbMulitSelect()) {
                        ckb_mseeage_select.setChecked(false);
                        ToastUtils.show("此类消息不支持多选转发");
                        return;
                    }
                }
                if (adapter instanceof ConversationMessageAdapter && getMsgAdapter().getbMulitSelect()) {
                    if (ckb_mseeage_select != null) {
                        // A CheckBox toggles itself before its click listener runs, so only taps
                        // on the content frame flip it manually. This keeps a single tap from
                        // flipping the box twice.
                        if (v instanceof FrameLayout) {
                            ckb_mseeage_select.setChecked(!ckb_mseeage_select.isChecked());
                        }
                        if (ckb_mseeage_select.isChecked()) {
                            getMsgAdapter().addSelectedMsg(message);
                        } else {
                            getMsgAdapter().removeSelectedMsg(message);
                        }
                        // After the selection list changes, an "isChecked" event is posted through
                        // a new RxManager so other subscribers can react to it.
                        RxManager rxManager = new RxManager();
                        rxManager.post("isChecked", true);
                    }
                } else {
                    // Outside multi-select the tap goes to the onItemClick hook, which does
                    // nothing unless a subclass overrides it.
                    onItemClick();
                }
            }
        };
        contentFrameLayout.setOnClickListener(clickListener);
        if (ckb_mseeage_select != null)
            ckb_mseeage_select.setOnClickListener(clickListener);
        // Names show only when type is 1 and content type is not 0, and never for direction 1. The
        // name is the display name, or the cached alias when the display name is null. Bot ids go
        // through AssistantNameResolver, and an empty result falls back to a generic user label.
        if (message.getType() == 1 && message.getContent_type() != 0) {
            if (message.getDirection() == 1) {
                nameTextView.setVisibility(View.GONE);
            } else {
                nameTextView.setVisibility(View.VISIBLE);
                String senderName = message.getDisplay_name() == null && user != null
                        ? user.alias : message.getDisplay_name();
                if (AgentOutbox.isBotId(message.getFrom())) {
                    senderName = AssistantNameResolver.resolveName(message.getDisplay_name(),
                            user == null ? null : user.alias);
                }
                nameTextView.setText(!TextUtils.isEmpty(senderName) ? senderName : "用户");

            }
        } else {
            nameTextView.setVisibility(View.GONE);
        }
        // The role chip exists only in some layouts. Its text stays empty unless the name is
        // visible and a role snapshot exists, so a hidden name never leaves a role badge behind.
        TextView roleChip = itemView.findViewById(R.id.member_role_chip);
        if (roleChip != null) {
            GroupRoleCache.RoleEntry roles = fragment.memberRoleSnapshot();
            Integer role = roles == null ? null : roles.getRole(message.getFrom());
            String text = nameTextView.getVisibility() == View.VISIBLE && roles != null
                    ? RoleText.getRoleNameWithOwner(role, roles.adminFlag, roles.adminDisplay,
                    roles.isMember(message.getFrom()))
                    : "";
            RoleBadgeStyle.styleRoleBadge(roleChip, text, role);
            View nameRow = itemView.findViewById(R.id.member_name_row);
            // The name row follows the name's visibility so the chip and name appear and disappear
            // together.
            if (nameRow != null) nameRow.setVisibility(nameTextView.getVisibility());
            // Leaves room for the chip when it has text. At density 2.0 the name is capped at
            // 290px beside a chip and at 440px without one.
            nameTextView.setMaxWidth(Math.round((text.isEmpty() ? 220 : 145)
                    * itemView.getResources().getDisplayMetrics().density));
        }

        portraitImageView.setOnClickListener((v -> {
            // Bot senders open their assistant profile first. The broadcast helper only shows an
            // info toast. For ConvType 1 the group info is fetched, and other conversations open
            // the user page directly.
            if (openAssistantProfile(message)) return;
            if (InvitationCard.isBroadcastHelper(message.getFrom())) {
                ToastUtils.show("Lumo 官方助手提供群聊邀请与加入指引");
                return;
            }
            if (fragment.ConvType == 1) {
                // Token, generation, target and member are captured at click time and passed to
                // GroupProfileCallback. This lets the async result be matched against this exact
                // binding and conversation view.
                Object token = portraitBindToken;
                int generation = fragment.getConversationViewGeneration();
                String target = fragment.target;
                String memberId = message.getFrom();
                ChatManager.Instance().getGroupInfo(false, target,
                        new GroupInfoCallback(this, token, generation, target, memberId));
            } else {
                UserDataActivity.startAction(fragment.getActivity(), message.getFrom());
            }

        }));
        // Tapping the name behaves exactly like tapping the portrait.
        nameTextView.setOnClickListener(v -> portraitImageView.performClick());
        // Long-press only acts when ConvType is 1. It returns true there so the press is consumed,
        // and false elsewhere so other handlers still see it.
        portraitImageView.setOnLongClickListener(v -> {
            if (fragment.ConvType == 1) {
                String target = fragment.getTarget();
                String memberId = message.getFrom();
                String accountId = ChatManager.Instance().getUserId();
                String sessionToken = AppPrefs.getImToken();
                final int generation = fragment.getConversationViewGeneration();
                // Same checks as messageActionScope, plus a test that the activity is not
                // finishing. Every popup action, including ones run after an async lookup, goes
                // through this guard.
                BooleanSupplier active = () -> fragment.isAdded() && fragment.isResumed()
                        && fragment.getActivity() != null && !fragment.getActivity().isFinishing()
                        && generation == fragment.getConversationViewGeneration()
                        && TextUtils.equals(target, fragment.getTarget())
                        && TextUtils.equals(accountId, ChatManager.Instance().getUserId())
                        && TextUtils.equals(sessionToken, AppPrefs.getImToken());
                MemberMenuDialog.showMemberPopup(fragment.getActivity(), portraitImageView, target, memberId, active,
                        () -> openGroupProfile(target, memberId, false, active),
                        () -> openGroupProfile(target, memberId, true, active),
                        () -> fragment.mentionMember(memberId),
                        () -> SearchMessageNewImActivity.startMemberSearch(fragment.getActivity(), target, memberId));
                return true;
            }
            return false;
        });
    }

    /**
     * Returns true whenever the sender is a bot, even when no activity is attached and nothing
     * opens, so the portrait click never falls through to the human-profile path for a bot.
     */
    private boolean openAssistantProfile(QueryMessageBean message) {
        if (!AgentOutbox.isBotId(message.getFrom())) return false;
        if (fragment.getActivity() == null) return true;
        if (fragment.ConvType == 1) {
            GroupRobotsActivity.startDetails(fragment.getActivity(), fragment.target, message.getFrom());
        } else {
            CachedFriend user = fragment.senderIdentity(message.getFrom());
            AiAssistantsActivity.startProfile(fragment.getActivity(), message.getFrom(),
                    AssistantNameResolver.resolveName(message.getDisplay_name(), user == null ? null : user.alias),
                    TextHelper.defaultIfBlank(message.getAvatar(), user == null ? null : user.avatar));
        }
        return true;
    }

    /**
     * Checks the scope before starting and again when the group lookup returns. Bots skip the
     * lookup and go straight to robot details. viewPoint is forwarded as the requestMessage extra.
     */
    private void openGroupProfile(String target, String user, boolean viewPoint,
                                  BooleanSupplier active) {
        if (!active.getAsBoolean()) return;
        if (AgentOutbox.isBotId(user)) {
            GroupRobotsActivity.startDetails(fragment.getActivity(), target, user);
            return;
        }
        // Success and failure both open the user page. On failure groupInfo is null, so the intent
        // carries isManager false and isPMopen true.
        ChatManager.Instance().getGroupInfo(true, target,
                new GetGroupInfoWithMemberTotalCallBack() {
                    @Override
                    public void onSuccess(GroupDB groupInfo, int totalNum) {
                        openUserDataPage(groupInfo);
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        openUserDataPage(null);
                    }

                    private void openUserDataPage(GroupDB groupInfo) {
                        // The current generation is read when the callback fires, so the active
                        // supplier inside is what ties the work to the generation captured at
                        // long-press.
                        fragment.runForViewGeneration(fragment.getConversationViewGeneration(), () -> {
                            if (!active.getAsBoolean()) return;
                            JSONObject perms = fragment.getManagementCapabilities();
                            // Manager rights come from the fragment's capability JSON. A missing
                            // object counts as not a manager, and a missing role reads as -1.
                            boolean isManager = perms != null
                                    && ManagementPermissions.isManager(
                                    perms.optBoolean("enabled"), perms.optInt("role", -1));
                            boolean pMopen = groupInfo == null
                                    || TeamDataCache.getInstance().isPMopen(groupInfo.getRemoteExt());
                            Intent intent = new Intent(fragment.getActivity(), UserDataActivity.class);
                            intent.putExtra("account", user);
                            intent.putExtra("from", "群聊");
                            intent.putExtra("isManager", isManager && groupInfo != null);
                            intent.putExtra("isPMopen", pMopen);
                            intent.putExtra("requestMessage", viewPoint);
                            fragment.startActivity(intent);
                        });
                    }
                });
    }

    /**
     * Runs the action only if the view generation still matches and this holder has not been
     * rebound or recycled since the token was taken. Identity comparison is used, so a null token
     * after recycle never matches a live one.
     */
    final void runForPortraitBinding(Object token, int generation, Runnable action) {
        fragment.runForViewGeneration(generation, () -> {
            if (portraitBindToken != token) return;
            action.run();
        });
    }

    @Optional
    @OnClick(R.id.errorLinearLayout)
    public void onRetryClick(View view) {
        // Rejected messages go back to the draft box, and a queue that handles the send result
        // itself also ends the flow. Only when neither applies does the resend dialog appear.
        if (editRejected(messageBean)) return;
        ModerationSendQueue moderationQueue = ModerationSendQueue.peekInstance();
        if (moderationQueue != null && moderationQueue.confirmSendResult(messageBean)) return;
        new MaterialDialog.Builder(fragment.getContext())
                .content("重新发送?")
                .negativeText("取消")
                .positiveText("重发")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The steps below run when the dialog calls back with its chosen action. A
                        // card-type (17) resend is abandoned when
                        // ManagementMessageSender.canSendCard refuses it for this conversation.
                        if (messageBean.getContent_type() == 17 && !ManagementMessageSender.canSendCard(fragment.getContext(), fragment.ConvType, fragment.target, messageBean.getContent()))
                            return;
                        // Content type 1 sent to a bot target goes through AgentOutbox and returns
                        // before the delete at the end of the switch, so the original row stays in
                        // place. Send errors are shown as a toast.
                        if (messageBean.getContent_type() == 1 && AgentOutbox.isBotId(fragment.getTarget())) {
                            AgentOutbox.resendMessage(fragment.getActivity(), messageBean, (result, error) -> {
                                if (error != null) ToastUtils.show(error);
                            });
                            return;
                        }
                        // Content type 1 is not parsed as JSON. Every other type parses the stored
                        // content with fastjson, and the cases below read their fields from data.
                        com.alibaba.fastjson.JSONObject data = null;
                        if (messageBean.getContent_type() != 1)
                            data = JSON.parseObject(messageBean.getContent());
                        switch (messageBean.getContent_type()) {
                            case 1: {
                                // The mention target is either the literal "ALL" (empty id list
                                // with the all flag true) or a JSON array of member ids. With no
                                // mention target, the text is resent with no mentions.
                                String target = messageBean.getMentionedTarget();
                                if (!TextUtils.isEmpty(target)) {
                                    if (TextUtils.equals(target, "ALL")) {
                                        ManagementMessageSender.getInstance().sendTextMessage(fragment.getActivity(), fragment.getConvType(), fragment.getTarget(), messageBean.getContent(), new ArrayList<String>(), true);
                                    } else {
                                        try {
                                            JSONArray array = new JSONArray(target);
                                            List<String> targetList = new ArrayList<>();
                                            for (int i = 0; i < array.length(); i++) {
                                                targetList.add(array.optString(i));
                                            }
                                            ManagementMessageSender.getInstance().sendTextMessage(fragment.getActivity(), fragment.getConvType(), fragment.getTarget(), messageBean.getContent(), targetList, false);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                } else {
                                    ManagementMessageSender.getInstance().sendTextMessage(fragment.getActivity(), fragment.getConvType(), fragment.getTarget(), messageBean.getContent(), new ArrayList<String>(), false);
                                }
                                break;
                            }
                            case 5: {
                                // The file is resent from its recorded localPath. When
                                // FileUtils.isFileExists rejects that path, a toast is shown and
                                // the method returns before the original message is deleted.
                                String path = data.getString("localPath");
                                if (!FileUtils.isFileExists(path)) {
                                    ToastUtils.show("文件不存在");
                                    return;
                                }
                                ManagementMessageSender.getInstance().sendFileMessage(fragment.getActivity(), fragment.getConvType(), fragment.getTarget(), new File(path));
                                break;
                            }
                            case 3: {
                                String path = data.getString("localPath");
                                if (!FileUtils.isFileExists(path)) {
                                    ToastUtils.show("文件不存在");
                                    return;
                                }
                                ManagementMessageSender.getInstance().sendImageMessage(fragment.getActivity(), fragment.getConvType(), fragment.getTarget(), new File(path), null);
                                break;
                            }
                            case 2: {
                                String path = data.getString("localPath");
                                if (!FileUtils.isFileExists(path)) {
                                    ToastUtils.show("文件不存在");
                                    return;
                                }
                                // The duration stored with the voice message is sent again with
                                // the file. fastjson's getIntValue yields 0 when the key is
                                // absent.
                                int duration = data.getIntValue("duration");
                                ManagementMessageSender.getInstance().sendAudioMessage(fragment.getActivity(), fragment.getConvType(), fragment.getTarget(), duration, new File(path));
                                break;
                            }
                            case 6: {
                                String path = data.getString("localPath");
                                if (!FileUtils.isFileExists(path)) {
                                    ToastUtils.show("文件不存在");
                                    return;
                                }
                                ManagementMessageSender.getInstance().sendVideoMessage(fragment.getActivity(), fragment.getConvType(), fragment.getTarget(), new File(path), null);
                                break;
                            }
                            case 10: {
                                ManagementMessageSender.getInstance().sendUserCardMessage(fragment.getActivity(), fragment.getConvType()
                                        , fragment.getTarget(), data.getString("displayName"), data.getString("name"), data.getString("portrait"));
                                break;
                            }
                            case 17: {
                                // The article is first rebuilt field by field from the stored cx_
                                // keys. The page asset and cover message are copied only when
                                // cx_page_asset is present.
                                JsonObject article = new JsonObject();
                                article.addProperty("cx_title", data.getString("cx_title"));
                                article.addProperty("cx_content", data.getString("cx_content"));
                                article.addProperty("cx_app_name", data.getString("cx_app_name"));
                                article.addProperty("cx_page_image", data.getString("cx_page_image"));
                                article.addProperty("cx_app_icon", data.getString("cx_app_icon"));
                                article.addProperty("cx_page_url", data.getString("cx_page_url"));
                                article.addProperty("cx_app_ID", data.getString("cx_app_ID"));
                                if (data.containsKey("cx_page_asset")) {//判断是否有页面资源
                                    article.add("cx_page_asset", new JsonParser().parse(data.getJSONObject("cx_page_asset").toJSONString()));
                                    article.addProperty("cx_cover_message", data.getString("cx_cover_message"));
                                }
                                // When TribeHighlight.parse3 recognizes the content, its toJson
                                // output replaces the whole rebuilt article.
                                TribeHighlight card = TribeHighlight.parse(messageBean.getContent());
                                if (card != null) {
                                    article = card.toJson();
                                }
                                ManagementMessageSender.getInstance().sendCustomMessage(fragment.getActivity(), fragment.ConvType, fragment.target, article, 17, "[分享]", new ArrayList<>(), false);
                                break;
                            }
                            case 13: {
                                JsonObject josnData = new JsonObject();
                                // Stickers with an assetId are resent with the full original
                                // content. Otherwise only stickUrl is copied into a new object.
                                if (data.containsKey("assetId")) {//资源内表情
                                    josnData = new JsonParser().parse(messageBean.getContent()).getAsJsonObject();
                                } else {//url表情
                                    josnData.addProperty("stickUrl", data.getString("stickUrl"));
                                }
                                ManagementMessageSender.getInstance().sendCustomMessage(fragment.getActivity(), fragment.ConvType
                                        , fragment.target, josnData, 13, "[斗图]", new ArrayList<>(), false);
                                break;
                            }
                            case 14: {
                                JsonObject josnData = new JsonObject();
                                josnData.addProperty("value", data.getIntValue("value"));
                                ManagementMessageSender.getInstance().sendCustomMessage(fragment.getActivity(), fragment.ConvType
                                        , fragment.target, josnData, 14, "[猜拳]", new ArrayList<>(), false);
                                break;
                            }
                            case 15: {
                                JsonObject josnData = new JsonObject();
                                josnData.addProperty("pokeStamp", data.getString("pokeStamp"));
                                // Pokes use the same mention rules as text: "ALL" sets the all
                                // flag, and a JSON array becomes the id list.
                                String target = messageBean.getMentionedTarget();
                                if (!TextUtils.isEmpty(target)) {
                                    if (TextUtils.equals(target, "ALL")) {
                                        ManagementMessageSender.getInstance().sendCustomMessage(fragment.getActivity(), fragment.ConvType
                                                , fragment.target, josnData, 15, "[戳一戳]", new ArrayList<>(), true);
                                    } else {
                                        try {
                                            JSONArray array = new JSONArray(target);
                                            List<String> targetList = new ArrayList<>();
                                            for (int i = 0; i < array.length(); i++) {
                                                targetList.add(array.optString(i));
                                            }
                                            ManagementMessageSender.getInstance().sendCustomMessage(fragment.getActivity(), fragment.ConvType
                                                    , fragment.target, josnData, 15, "[戳一戳]", targetList, false);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                } else {
                                    ManagementMessageSender.getInstance().sendCustomMessage(fragment.getActivity(), fragment.ConvType
                                            , fragment.target, josnData, 15, "[戳一戳]", new ArrayList<>(), false);
                                }

                                break;

                            }
                            case 16: {
                                JsonObject josnData = new JsonObject();
                                josnData.addProperty("id", data.getString("id"));
                                josnData.addProperty("avatar", data.getString("avatar"));
                                josnData.addProperty("displayName", data.getString("displayName"));
                                ManagementMessageSender.getInstance().sendCustomMessage(fragment.getActivity(), fragment.ConvType
                                        , fragment.target, josnData, 16, "[名片]", new ArrayList<>(), false);
                                break;

                            }
                        }

                        // The original message is deleted locally and its row removed, so the
                        // freshly sent copy takes its place.
                        ChatManager.Instance().deleteMessage(messageBean.getMid());
                        fragment.getDemoConversationMessageAdapter().removeMessage(messageBean);
                    }
                })

                .build()
                .show();
    }

    /**
     * Status 0 is traced and shows the error row. Statuses 1 and 2 hide both the error row and the
     * progress bar, and any other status leaves both views as they were.
     */
    protected void setSendStatus(QueryMessageBean message) {
        if (message.getStatus() == 0) {
            PerformanceTracer.traceMessage("bind", message);
        }
        if (message.getStatus() == 0) {
            errorLinearLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        } else {
            if (message.getStatus() == 1) {
                errorLinearLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            } else if (message.getStatus() == 2) {
                progressBar.setVisibility(View.GONE);
                errorLinearLayout.setVisibility(View.GONE);
            }
        }
    }


    @ContextMenuAction(confirm = false, priority = 11, tag = "delete")
    public void removeMessage(View itemView, QueryMessageBean message) {
        if (fragment.getConvType() == 1
                && !TextUtils.equals(message.getFrom(), ChatManager.Instance().getUserId())
                && ManagementHelper.canDeleteMessages(fragment.getManagementCapabilities())) {
            showMessageModeration(message);
            return;
        }
        hideOnlyForMe(message);
    }

    public void reportSpam(View itemView, QueryMessageBean message) {
        // The scope is passed so the report dialog can drop its result if the conversation,
        // account or session changes first.
        ReportDialogs.reportSpam(fragment.getActivity(), fragment.getTarget(), message.getMsgId(), messageActionScope(message));
    }

    @ContextMenuAction(priority = 12, tag = "recall")
    public void recall(View itemView, final QueryMessageBean message) {
        // The recall request carries the original sender and message id. contextMenuItemFilter
        // decides when this menu entry applies.
        ManagementMessageSender.getInstance().sendRecallMessage(fragment.getContext(), fragment.getConvType(), fragment.getTarget(), message.getFrom(), message.getMsgId());
    }

    /**
     * Scope is checked before the request and again in its callback. ConvType 1 hides the message
     * through the repository's hideMessage, and other conversations delete it through
     * deleteMessages with a one-item list. The row is removed only on success, and errors are
     * shown as a toast.
     */
    public void hideOnlyForMe(final QueryMessageBean message) {
        BooleanSupplier active = messageActionScope(message);
        if (!active.getAsBoolean()) return;
        if (fragment.getConvType() == 1) {
            ManagementRepository.getOrCreate(fragment.getContext())
                    .hideMessage(fragment.getTarget(), message.getMsgId(), (result, error) -> {
                        if (!active.getAsBoolean()) return;
                        if (error != null) ToastUtils.show(error);
                        else fragment.getDemoConversationMessageAdapter().removeMessage(message);
                    });
            return;
        }
        ManagementRepository.getOrCreate(fragment.getContext())
                .deleteMessages(fragment.getTarget(), Collections.singletonList(message), (result, error) -> {
                    if (!active.getAsBoolean()) return;
                    if (error != null) ToastUtils.show(error);
                    else fragment.getDemoConversationMessageAdapter().removeMessage(message);
                });
    }

    public void showMessageModeration(final QueryMessageBean message) {
        // Text messages are previewed by their extracted text, and any other type uses a fixed
        // one-media-message label.
        String preview = message.getContent_type() == 1
                ? MessageContentParser.extractText(message.getContent())
                : "已选中 1 条媒体消息";
        final BooleanSupplier active = messageActionScope(message);
        MemberModerationSheet.show(fragment.getActivity(), fragment.getTarget(), message.getFrom(),
                message.getMsgId(), preview, active, () -> {
                    // The scope captured when the sheet opened is checked when it calls back, so a
                    // changed conversation, account or session drops the result. The row is
                    // removed only if the repository now reports the message as unavailable.
                    if (!active.getAsBoolean()) return;
                    if (ManagementRepository.getOrCreate(fragment.getContext())
                            .isMessageUnavailable(fragment.getTarget(), message.getMsgId())) {
                        fragment.getDemoConversationMessageAdapter().removeMessage(message);
                    }
                });
    }

    @ContextMenuAction(priority = 10, tag = "forward")
    public void forwardMessage(View itemView, QueryMessageBean message) {

    }

    @Override
    public String contextMenuTitle(Context context, String tag) {
        // Unknown tags get a fixed placeholder label instead of null.
        switch (tag) {
            case "delete":
                return "删除";
            case "recall":
                return "撤回";
            case "forward":
                return "转发";
            case "report_spam":
                return "举报垃圾消息";
            default:
                return "未设置";
        }
    }

    @Override
    public String contextConfirmPrompt(Context context, String tag) {
        // Only the delete tag has its own confirmation text, and every other tag gets the
        // placeholder.
        switch (tag) {
            case "delete":
                return "确认删除此消息";
            default:
                return "未设置";
        }
    }

    @Override
    public boolean contextMenuItemFilter(QueryMessageBean message, String tag) {
        if ("report_spam".equals(tag)) {
            // Cannot report yourself
            return fragment.getConvType() != 1
                    || message.getMsgId() <= 0
                    || TextUtils.equals(message.getFrom(), ChatManager.Instance().getUserId());
        } else if ("recall".equals(tag)) {
            long t = System.currentTimeMillis();
            long msgT = message.getSendTime();
            Log.e("time", t + "," + msgT);
            return message.getDirection() != 1
                    || !TextUtils.equals(message.getFrom(), ChatManager.Instance().getUserId())
                    || (t - msgT) >= 180000L;
        }
        return false;
    }

    /**
     * Hook for subclasses such as media rows; it does nothing by default.
     */
    protected void onItemClick() {
    }

    @Override
    public void onViewRecycled() {
        // Clearing the token makes every pending portrait callback for this row fail the identity
        // check.
        portraitBindToken = null;
        View delegatedLabel = itemView.findViewById(R.id.mcpSourceLabel);
        if (delegatedLabel != null) {
            delegatedLabel.setVisibility(View.GONE);
        }
        super.onViewRecycled();
    }

    /**
     * Subclasses render the message into contentFrameLayout. It is called after the status views
     * are set and before the portrait and listeners.
     */
    protected abstract void onBind(QueryMessageBean message);

    /**
     * Shows the checkbox only while a ConversationMessageAdapter is in multi-select mode. Other
     * adapters leave its visibility untouched.
     */
    private void setCheckBox() {
        if (adapter instanceof ConversationMessageAdapter) {
            if (ckb_mseeage_select != null) {
                if (getMsgAdapter().getbMulitSelect()) {
                    ckb_mseeage_select.setVisibility(View.VISIBLE);
                } else {
                    ckb_mseeage_select.setVisibility(View.GONE);
                }
            }
        }
    }
}
