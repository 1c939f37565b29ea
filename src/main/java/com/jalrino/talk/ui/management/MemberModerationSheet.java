/*
 * Shows a bottom sheet that lets a group moderator act on one selected message and its sender:
 * delete it, report it as spam, clean up the sender's other messages, and restrict or ban the
 * sender. show builds the sheet and starts loadMemberPermissions, which chains a capabilities
 * request and a member request before buildMemberOptions builds rows whose listeners write into
 * the shared CleanupOptions and flag fields. The confirm button first runs previewCleanup, which
 * may request a cleanup preview, then queueOperations saves an ordered list of PendingOperation
 * entries and executeNext runs them one at a time through the repository. The busy and executing
 * flags gate every input, requestSeq discards superseded loads, and scheduleLayout caps the
 * scrollable options area.
 */
package com.jalrino.talk.ui.management;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.account.UserSession;
import com.netease.nim.uikit.session.emoji.MoonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.BooleanSupplier;
import java.util.function.IntConsumer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Bottom sheet for moderating a selected group message and its sender. */
public final class MemberModerationSheet {
    private final Activity activity;
    private final BottomSheetDialog dialog;
    private final LinearLayout rootLayout;
    private final TextView statusText;
    private final TextView senderText;
    private final LinearLayout optionsContainer;
    private final LinearLayout footerContainer;
    private final NestedScrollView scrollView;
    private final Button confirmButton;
    private final ManagementRepository repository;
    private final String groupId;
    private final String userId;
    private final long messageId;
    private final BooleanSupplier canOperate;
    private final Runnable onDone;
    private final String currentUserId;
    private final String selfId;
    /**
     * Replaced with a fresh instance on every buildMemberOptions pass; the row listeners write
     * user choices into whichever instance is current.
     */
    private CleanupOptions options = new CleanupOptions();
    /**
     * Filled once by queueOperations and run in list order; operationIndex points at the next
     * entry to run and only ever increases.
     */
    private final List<PendingOperation> operations = new ArrayList<>();
    private int operationIndex;
    /**
     * Taken from the member response, or from the capabilities response when the target is not a
     * member; queueOperations derives expectedVersion from it.
     */
    private long memberVersion;
    private String memberName;
    private boolean spamReported;
    private boolean systemMuted;
    private boolean phaseTwoEnabled;
    private boolean speakingBlocked;
    private long muteUntil;
    private SwitchCompat speakSwitch;
    private LinearLayout mediaPanel;
    /**
     * Set once the operation list has been saved; from then on the confirm button calls
     * executeNext instead of previewCleanup and every option row ignores changes.
     */
    private boolean executing;
    /**
     * True while a preview or operation request is in flight; blocks a second preview or execution
     * step and all option edits.
     */
    private boolean busy;
    /**
     * Collapses several scheduleLayout calls made before the next frame into one posted layout
     * pass.
     */
    private boolean refreshPending;
    /**
     * Each load captures the incremented value; callbacks whose captured value no longer matches
     * belong to a superseded load and are dropped.
     */
    private int requestSeq;

    /**
     * Builds the view tree top to bottom (header, message card, scrollable options, footer with
     * status line and confirm button) and shows the dialog at once, before any permissions are
     * known.
     */
    private MemberModerationSheet(Activity activity, String groupId, String userId, long messageId,
                                  String messageText, BooleanSupplier canOperate, Runnable onDone) {
        this.activity = activity;
        this.groupId = groupId;
        this.userId = userId;
        this.messageId = messageId;
        this.canOperate = canOperate;
        this.onDone = onDone;
        repository = ManagementRepository.getOrCreate(activity);
        // Both identities are captured here so that isActive and isSessionCurrent can later detect
        // an account or token switch and ignore late callbacks.
        selfId = repository.getCurrentActor();
        currentUserId = UserSession.getImToken();
        dialog = new BottomSheetDialog(activity);
        rootLayout = BottomSheetMenus.createSheetHeader(activity, dialog, "消息管理");
        LinearLayout messageContext = newColumn();
        messageContext.setPadding(dp(12), dp(10), dp(12), dp(10));
        messageContext.setBackground(BottomSheetMenus.createRoundedBackground(activity, R.color.im_moderation_inset, 12));
        senderText = BottomSheetMenus.createTextView(activity, "消息发送者", 12, R.color.im_text_secondary);
        messageContext.addView(senderText);
        TextView messageView = BottomSheetMenus.createTextView(activity, "", 15, R.color.im_text_primary);
        messageView.setMaxLines(2);
        messageView.setEllipsize(TextUtils.TruncateAt.END);
        messageView.setPadding(0, dp(5), 0, 0);
        // A null or empty message text falls back to a generic placeholder, so the card never
        // shows blank.
        String displayText = messageText == null || messageText.isEmpty() ? "已选中 1 条消息" : messageText;
        MoonUtil.identifyFaceExpression(activity, messageView, displayText, 0);
        messageContext.addView(messageView);
        LinearLayout.LayoutParams contextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        contextParams.topMargin = dp(12);
        rootLayout.addView(messageContext, contextParams);
        scrollView = new NestedScrollView(activity);
        // The scroll view does not stretch its content; its height is set explicitly by
        // scheduleLayout, and the wrap_content height below is only the starting value.
        scrollView.setFillViewport(false);
        scrollView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
        optionsContainer = newColumn();
        scrollView.addView(optionsContainer);
        rootLayout.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        footerContainer = newColumn();
        statusText = BottomSheetMenus.createTextView(activity, "正在核对管理权限…", 12, R.color.im_text_secondary);
        statusText.setPadding(dp(6), dp(12), dp(6), dp(10));
        statusText.setMaxLines(3);
        statusText.setEllipsize(TextUtils.TruncateAt.END);
        footerContainer.addView(statusText);
        confirmButton = ManagementHelper.createActionButton(activity, "删除消息");
        confirmButton.setTextSize(15);
        confirmButton.setTypeface(null, Typeface.BOLD);
        confirmButton.setBackground(BottomSheetMenus.createRoundedBackground(activity, R.color.im_primary, 13));
        confirmButton.setTextColor(ContextCompat.getColor(activity, R.color.im_on_primary));
        // The button stays disabled and dimmed until buildMemberOptions runs refreshButtons after
        // both loads succeed.
        confirmButton.setEnabled(false);
        confirmButton.setAlpha(.45f);
        // One listener serves both phases: before execution it starts the preview; during
        // execution it resumes the current operation, which is how the query-result and retry
        // states re-enter executeNext.
        confirmButton.setOnClickListener(v -> {
            if (executing) executeNext();
            else previewCleanup();
        });
        footerContainer.addView(confirmButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(50)));
        rootLayout.addView(footerContainer);

        // An empty status line is hidden, and any change re-runs the layout because the footer
        // height is part of the fixed height that scheduleLayout subtracts.
        statusText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                statusText.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
                scheduleLayout();
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
        dialog.setContentView(rootLayout);
        // Layout is scheduled on show because the window size is only known once the dialog is on
        // screen.
        dialog.setOnShowListener(d -> {
            BottomSheetMenus.expandBottomSheet(dialog);
            scheduleLayout();
        });
        dialog.show();
    }

    private interface ToggleListener { void onChanged(boolean checked); }

    /**
     * Holds one step of the queued work: title feeds the status line and the failure summary,
     * action and params are what gets saved, and operationId, succeeded and resultText are filled
     * in while executing.
     */
    private static final class PendingOperation {
        final String title;
        final String action;
        final JSONObject params;
        String operationId;
        boolean succeeded;
        String resultText;
        PendingOperation(String title, String action, JSONObject params) {
            this.title = title;
            this.action = action;
            this.params = params;
        }
    }

    /**
     * Entry point; returns without showing anything when activity is null, messageId is not
     * positive, or canOperate reports false at call time.
     */
    public static void show(Activity activity, String groupId, String userId, long messageId,
                            String messageText, BooleanSupplier canOperate, Runnable onDone) {
        if (activity == null || messageId <= 0 || !canOperate.getAsBoolean()) return;
        MemberModerationSheet sheet = new MemberModerationSheet(activity, groupId, userId, messageId, messageText,
                canOperate, onDone);
        sheet.loadMemberPermissions();
    }

    private int dp(int dp) {
        return ManagementViewHelper.dpToPx(activity, dp);
    }

    private LinearLayout newColumn() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        return layout;
    }

    /**
     * All four conditions must hold: dialog still showing, canOperate still true,
     * ManagementHelper.isStillCurrent for the captured actor, and an unchanged IM token. Every
     * load and preview callback checks this first.
     */
    private boolean isActive() {
        return dialog.isShowing() && canOperate.getAsBoolean() && ManagementHelper.isStillCurrent(activity, selfId)
                && Objects.equals(currentUserId, UserSession.getImToken());
    }

    /**
     * Two chained requests: group capabilities first, then the target's member record. Options are
     * cleared and the button disabled up front, so a retry starts from an empty state.
     */
    private void loadMemberPermissions() {
        int sequence = ++requestSeq;
        optionsContainer.removeAllViews();
        statusText.setOnClickListener(null);
        statusText.setText("正在核对管理权限…");
        confirmButton.setEnabled(false);
        confirmButton.setAlpha(.45f);
        repository.fetchGroupCapabilities(groupId, (json, error) -> {
            // Drop responses from stale requests or after the sheet is no longer valid.
            if (!isActive() || sequence != requestSeq) return;
            // Failed or disabled capability loads turn the status line into a tap-to-retry control
            // through showLoadError.
            if (error != null || json == null) { showLoadError("管理权限加载失败"); return; }
            if (!json.optBoolean("enabled")) { showLoadError("群管理服务暂不可用"); return; }
            // Without message-delete rights the sheet stops here with no options and the button
            // left disabled.
            if (!ManagementHelper.canDeleteMessages(json)) {
                statusText.setText("当前没有消息管理权限");
                scheduleLayout();
                return;
            }
            try {
                repository.runGroupAction("member", ManagementRepository.singleJson("gid", groupId)
                        .put("uid", userId), (response, targetError) -> {
                    if (!isActive() || sequence != requestSeq) return;
                    // The error arrives as display text, so "not a member" is recognised by
                    // comparing with the text mapped from target_not_member; that case continues
                    // with member left null.
                    boolean notMember = Objects.equals(targetError,
                            ManagementRepository.toErrorMessage("target_not_member"));
                    // Any other error, or a null response with no error, is treated as a failed
                    // load.
                    if ((targetError != null && !notMember) || (targetError == null && response == null)) {
                        showLoadError("成员权限加载失败");
                        return;
                    }
                    JSONObject member = response == null ? null : response.optJSONObject("member");
                    // With no member record, the version comes from the capabilities response
                    // instead.
                    memberVersion = response == null ? json.optLong("version") : response.optLong("version");
                    memberName = member == null ? "该成员" : ManagementViewHelper.getDisplayName(member);
                    senderText.setText(memberName);
                    buildMemberOptions(json, member);
                });
            } catch (JSONException error2) {
                showLoadError("成员信息加载失败");
            }
        });
    }

    /**
     * Rebuilds every option row from scratch and resets state, since a retry calls it again.
     * Sections appear in order: delete, spam report, history cleanup with range, then restriction
     * or ban with duration and media controls.
     */
    private void buildMemberOptions(JSONObject json, JSONObject member) {
        options = new CleanupOptions();
        spamReported = false;
        speakSwitch = null;
        mediaPanel = null;
        optionsContainer.removeAllViews();
        optionsContainer.addView(BottomSheetMenus.createTitleView(activity, "更多选项"));
        LinearLayout actions = BottomSheetMenus.createSectionLayout(activity);
        optionsContainer.addView(actions);
        // Missing roles become -1; the target role is also -1 when the target is not a member.
        int operatorRole = json.optInt("role", -1);
        int targetRole = member == null ? -1 : member.optInt("role", -1);
        List<String> permissions = ManagementHelper.getPermissions(json);
        phaseTwoEnabled = json.optBoolean("phaseTwoEnabled");
        // This eight-argument list only decides systemMuted below; the ten-argument call later,
        // which adds the system-admin flag and system permissions, decides which restriction rows
        // appear.
        List<String> actionList = ModActionList.baseActions(true, phaseTwoEnabled, operatorRole,
                permissions, selfId, userId, targetRole, member != null && member.optBoolean("banned"));
        boolean deleteAllowed = ManagementPolicy.canModerate(true, operatorRole, permissions, selfId, userId, targetRole, "delete")
                || ManagementHelper.hasPermissionFor(json, selfId, userId, targetRole, "delete");
        // Falls back to system-level muting when group member permissions are not available.
        systemMuted = !actionList.contains("member_permissions")
                && ManagementHelper.hasPermissionFor(json, selfId, userId, targetRole, "mute");
        // addCheckRow sets the initial state before attaching its listener, so deleteMessages must
        // be set here to match the pre-checked box.
        if (deleteAllowed) {
            options.deleteMessages = true;
            addCheckRow(actions, "删除所选消息", true, checked -> {
                options.deleteMessages = checked;
                refreshButtons();
            });
        } else {
            optionsContainer.addView(ManagementHelper.createTextRow(activity,
                    "当前不能删除此身份发送的消息"));
        }
        // The spam report row is never offered when the target is the operator.
        if (json.optBoolean("spamReportsEnabled") && !selfId.equals(userId)) {
            addCheckRow(actions, "举报垃圾消息", false, checked -> {
                spamReported = checked;
                refreshButtons();
            });
        }
        boolean cleanup = ManagementHelper.hasPermissionFor(json, selfId, userId, targetRole, "cleanup");
        // Cleanup needs delete rights, phase two and either message-management or the per-target
        // cleanup permission; its range row stays hidden until the box is checked.
        if (deleteAllowed && phaseTwoEnabled && (ManagementHelper.canManageMessages(json) || cleanup)) {
            LinearLayout cleanupFields = newColumn();
            addCheckRow(actions, "清理该成员的其他消息", false, checked -> {
                options.cleanMessages = checked;
                cleanupFields.setVisibility(checked ? View.VISIBLE : View.GONE);
                refreshButtons();
            });
            // Index 0 to 2 maps to 24h, 7d and all. The listener runs only on a user pick, so
            // timeRange keeps its CleanupOptions value until then.
            addChoiceRow(cleanupFields, "清理范围", new String[]{"最近 24 小时", "最近 7 天", "全部消息"},
                    index -> options.timeRange = new String[]{"24h", "7d", "all"}[index]);
            cleanupFields.setVisibility(View.GONE);
            actions.addView(cleanupFields);
        }
        List<String> memberActionList = ModActionList.allowedActions(true, phaseTwoEnabled, operatorRole,
                permissions, selfId, userId, targetRole, member != null && member.optBoolean("banned"),
                json.optBoolean("isSystemAdmin"), ManagementHelper.getSystemPermissions(json));
        boolean restrictAllowed = memberActionList.contains("member_permissions")
                || memberActionList.contains("mute");
        boolean banAllowed = memberActionList.contains("ban");
        if (restrictAllowed || banAllowed) {
            LinearLayout restrictFields = newColumn();
            // Checking the box calls setRemoveMembers and forces the speak switch off, whose
            // listener then sets limitByType to false.
            addCheckRow(actions, "限制该成员", false, checked -> {
                options.setRemoveMembers(checked);
                if (checked && speakSwitch != null) speakSwitch.setChecked(false);
                restrictFields.setVisibility(checked ? View.VISIBLE : View.GONE);
                refreshButtons();
            });
            restrictFields.addView(BottomSheetMenus.createTitleView(activity, systemMuted
                    ? "系统禁言 · 不修改群内已有禁言"
                    : "这位成员可以做什么？"));
            LinearLayout limitGroup = BottomSheetMenus.createSectionLayout(activity);
            if (restrictAllowed) {
                // System mode reads systemMutedUntil; otherwise the later of muteUntil and
                // mediaUntil is used, with -1 meaning permanent. For example, muteUntil 5000 and
                // mediaUntil -1 give -1.
                long until = member == null ? 0 : systemMuted ? member.optLong("systemMutedUntil")
                        : maxUntil(member.optLong("muteUntil"), member.optLong("mediaUntil"));
                muteUntil = until;
                // In system mode speaking is blocked when the mute is permanent or ends after
                // server time; in group mode it is blocked when allowMessages is false, which
                // defaults to true when absent.
                speakingBlocked = member != null && (systemMuted
                        ? until == -1 || until > ManagementHelper.getServerTimeMillis(json)
                        : !member.optBoolean("allowMessages", true));
                // Preselects the shortest preset covering the remaining time; for example, 30
                // minutes left is 1800 s, which selects 3600.
                options.retentionSeconds = pickDuration(muteUntil, ManagementHelper.getServerTimeMillis(json));
                JSONObject currentMedia = member == null ? null : member.optJSONObject("mediaPermissions");
                // Only keys already in typeFilters are copied, and a type missing from the
                // member's mediaPermissions counts as allowed.
                if (!systemMuted && currentMedia != null) {
                    for (String type : options.typeFilters.keySet()) {
                        options.typeFilters.put(type, currentMedia.optBoolean(type, true));
                    }
                }
                // The current-status row appears only while a restriction is permanent or still
                // running against server time.
                if (muteUntil == -1 || muteUntil > ManagementHelper.getServerTimeMillis(json)) {
                    limitGroup.addView(ManagementHelper.createTextRow(activity, "当前：" + ManagementHelper.describeMuteStatus(
                            member, ManagementHelper.getServerTimeMillis(json)) + "；已有媒体限制会保留。"));
                }
                // limitByType mirrors the speak switch, which starts off; it is later sent as
                // allowMessages and also gates the media panel.
                options.limitByType = false;
                if (systemMuted) {
                    limitGroup.addView(ManagementHelper.createTextRow(activity, "禁止发送消息"));
                } else {
                    speakSwitch = addSwitchRow(limitGroup, "允许发言", false, checked -> {
                        options.limitByType = checked;
                        refreshButtons();
                    });
                }
                // Per-type media switches exist only in group mode with phase two; refreshButtons
                // enables them only while the speak switch is on.
                if (phaseTwoEnabled && !systemMuted) {
                    LinearLayout mediaFields = newColumn();
                    mediaPanel = mediaFields;
                    limitGroup.addView(BottomSheetMenus.createTitleView(activity, "各类内容发送权限"));
                    String[] types = {"text", "image", "video", "audio", "file", "other"};
                    String[] labels = {"允许发送消息", "允许发送图片", "允许发送视频", "允许发送语音",
                            "允许发送文件", "允许发送表情与分享"};
                    for (int i = 0; i < types.length; i++) {
                        String type = types[i];
                        addSwitchRow(mediaFields, labels[i], options.typeFilters.get(type), checked -> {
                            options.typeFilters.put(type, checked);
                            refreshButtons();
                        });
                    }
                    limitGroup.addView(mediaFields);
                }
                // durations is parallel to the labels. pickDuration only returns values from this
                // list, so indexOf always finds the preselected one.
                long[] durations = {600, 3600, 86400, 604800, -1};
                addChoiceRowAt(limitGroup, "限制时长", new String[]{"10 分钟", "1 小时", "1 天", "7 天", "永久"},
                        Arrays.asList(600L, 3600L, 86400L, 604800L, -1L).indexOf(options.retentionSeconds),
                        index -> options.retentionSeconds = durations[index]);
                restrictFields.addView(limitGroup);
            } else {
                // When ban is the only permitted action, restricting the member always means
                // banning.
                options.banMembers = true;
            }
            // With both actions allowed, this text toggles ban mode; ban mode hides the mute
            // controls and recolours the toggle as a warning.
            if (banAllowed && restrictAllowed) {
                TextView removeMember = BottomSheetMenus.createTextView(activity, "彻底封禁此成员 ▾",
                        15, R.color.im_primary);
                removeMember.setMinHeight(dp(48));
                removeMember.setGravity(Gravity.CENTER_VERTICAL);
                removeMember.setPadding(dp(12), 0, dp(12), 0);
                removeMember.setOnClickListener(v -> {
                    if (busy || executing) return;
                    options.banMembers = !options.banMembers;
                    limitGroup.setVisibility(options.banMembers ? View.GONE : View.VISIBLE);
                    removeMember.setText(options.banMembers
                            ? "封禁并移出，禁止再次加入 · 取消"
                            : "彻底封禁此成员 ▾");
                    removeMember.setTextColor(ContextCompat.getColor(activity,
                            options.banMembers ? R.color.im_error : R.color.im_primary));
                    refreshButtons();
                });
                restrictFields.addView(removeMember);
            }
            // In ban-only mode a fixed description row takes the place of the toggle.
            if (!restrictAllowed) {
                restrictFields.addView(ManagementHelper.createTextRow(activity, "封禁并移出，禁止再次加入"));
            }
            // The whole restriction block stays hidden until the restrict box is checked.
            restrictFields.setVisibility(View.GONE);
            optionsContainer.addView(restrictFields);
        }
        ModerationDebugLog.logState(operatorRole, json.optBoolean("isSystemAdmin"),
                ManagementHelper.canManageMessages(json), phaseTwoEnabled,
                member != null, systemMuted);
        // Message-management rights without phase two make the status line a tap-to-reload control
        // instead of the usual hint.
        if ((ManagementHelper.canManageMessages(json) || cleanup) && !phaseTwoEnabled) {
            statusText.setText("历史清理及媒体权限暂不可用，点击重试");
            statusText.setOnClickListener(v -> {
                if (!isActive() || busy || executing) return;
                loadMemberPermissions();
            });
        } else {
            statusText.setText(systemMuted ? (cleanup ? "系统管理模式；可清理成员消息，媒体权限需群管理授权"
                    : "系统管理模式；媒体权限需群管理授权")
                    : "只执行勾选操作；删除对全体成员生效");
        }
        refreshButtons();
    }

    private void previewCleanup() {
        // Requires either valid options or a spam report. Options are disabled first so nothing
        // can change while the preview is pending.
        if (!isActive() || busy || (!options.isValid() && !spamReported)) return;
        busy = true;
        setEnabledDeep(optionsContainer, false);
        confirmButton.setEnabled(false);
        // Without cleanup no preview is needed, and queueOperations receives null.
        if (!options.cleanMessages) {
            queueOperations(null);
            return;
        }
        statusText.setText("正在预览清理数量…");
        try {
            // The preview action is ban_cleanup when the restriction is a ban, because the cleanup
            // step then also performs the ban.
            repository.runGroupAction("cleanup_preview", ManagementRepository.singleJson("gid", groupId)
                            .put("uid", userId)
                            .put("action", options.removeMembers && options.banMembers ? "ban_cleanup" : "cleanup")
                            .put("range", options.timeRange),
                    (json, error) -> {
                        if (!isActive()) return;
                        if (error != null || json == null) {
                            // showFailure clears busy and re-enables the options so the user can
                            // adjust and try again.
                            showFailure(error == null ? "无法计算清理数量" : error);
                            return;
                        }
                        queueOperations(json);
                    });
        } catch (JSONException error) {
            showFailure("清理范围无效");
        }
    }

    private void queueOperations(JSONObject preview) {
        if (!isActive()) return;
        try {
            // Fixed order: spam report, delete, member action, cleanup. executeNext follows this
            // order, and expectedVersion below relies on delete coming before the member action.
            if (spamReported) {
                operations.add(new PendingOperation("举报垃圾消息", "report_spam",
                        ManagementRepository.singleJson("messageIds", new JSONArray().put(messageId))));
            }
            if (options.deleteMessages) {
                operations.add(new PendingOperation("删除所选消息", "delete",
                        ManagementRepository.singleJson("messageIds", new JSONArray().put(messageId))));
            }
            // A ban combined with cleanup is carried out by the cleanup step itself.
            if (options.removeMembers && (!options.cleanMessages || !options.banMembers)) {
                // The code expects the delete step to advance the member version by one; for
                // example, version 7 with delete checked sends 8.
                long version = memberVersion + (options.deleteMessages ? 1 : 0);
                JSONObject memberParams = ManagementRepository.singleJson("uid", userId)
                        .put("expectedVersion", version);
                // Non-ban actions: system mode sends unmute when speaking is allowed and mute
                // otherwise, phase two off always sends mute, and otherwise member_permissions
                // carries the full media map.
                String action = options.banMembers ? "ban" : "member_permissions";
                if (!options.banMembers) {
                    memberParams.put("allowMessages", options.limitByType)
                            .put("durationSeconds", options.retentionSeconds)
                            .put("mediaPermissions", new JSONObject(options.typeFilters));
                    if (systemMuted) action = options.limitByType ? "unmute" : "mute";
                    else if (!phaseTwoEnabled) action = "mute";
                }
                operations.add(new PendingOperation(options.banMembers ? "封禁成员" : "限制成员",
                        action, memberParams));
            }
            // preview is non-null here, because cleanMessages true always goes through the preview
            // callback.
            if (options.cleanMessages) {
                operations.add(new PendingOperation(options.removeMembers && options.banMembers
                        ? "封禁并清理历史" : "清理成员历史", "cleanup_execute",
                        ManagementRepository.singleJson("previewId", preview.optString("previewId"))));
            }
            List<String> operationTypes = new ArrayList<>();
            List<JSONObject> operationParams = new ArrayList<>();
            for (PendingOperation operation : operations) {
                operationTypes.add(operation.action);
                operationParams.add(operation.params);
            }
            // The whole list is saved before anything runs; the returned ids are assigned by
            // position and must match the list in size and order.
            List<String> operationIds = repository.saveOperations(groupId, operationTypes,
                    operationParams);
            for (int i = 0; i < operations.size(); i++) {
                operations.get(i).operationId = operationIds.get(i);
            }
            // busy is released only after executing is set, so executeNext may proceed while
            // option edits stay locked.
            executing = true;
            busy = false;
            executeNext();
        } catch (JSONException | RuntimeException error) {
            // Clearing the list lets a retry rebuild it from scratch; executing is still false, so
            // the button returns to preview mode.
            operations.clear();
            showFailure("无法保存完整操作单，请重试");
        }
    }

    private void executeNext() {
        // Only the actor and token are checked, not dialog visibility, so queued operations keep
        // running after the sheet is dismissed.
        if (!isSessionCurrent() || busy) return;
        // Past the last operation: the group is marked for priority, onDone runs if the sheet is
        // still active, and the outcome is summarised.
        if (operationIndex >= operations.size()) {
            repository.markPriority(groupId);
            if (isActive() && onDone != null) onDone.run();
            boolean allSucceeded = true;
            StringBuilder failures = new StringBuilder();
            for (PendingOperation operation : operations) {
                if (operation.succeeded) continue;
                allSucceeded = false;
                failures.append(operation.title).append("：").append(operation.resultText).append('\n');
            }
            // The sheet closes on full success; otherwise it stays open with one line per failed
            // step and a close button.
            if (allSucceeded) {
                dialog.dismiss();
                return;
            }
            statusText.setText(failures);
            confirmButton.setText("关闭");
            confirmButton.setEnabled(true);
            confirmButton.setOnClickListener(v -> dialog.dismiss());
            return;
        }
        PendingOperation current = operations.get(operationIndex);
        busy = true;
        confirmButton.setEnabled(false);
        statusText.setText("正在处理：" + current.title);
        try {
            // A step without an id from the batch save is saved on its own here.
            if (current.operationId == null) {
                current.operationId = repository.saveOperation(groupId, current.action, current.params);
            }
            // The same call both starts a step and later re-queries it, which is why the status
            // text promises that querying does not repeat finished work.
            repository.retryOperation(current.operationId, (json, retryError) -> {
                if (!isSessionCurrent()) return;
                busy = false;
                // succeeded, failed and partial are final: the step records its result, taking an
                // error message from the first result entry if present, and execution moves to the
                // next step.
                if (json != null && Arrays.asList("succeeded", "failed", "partial")
                        .contains(json.optString("status"))) {
                    JSONArray results = json.optJSONArray("results");
                    JSONObject result = results == null ? null : results.optJSONObject(0);
                    current.succeeded = "succeeded".equals(json.optString("status"));
                    current.resultText = current.succeeded ? "成功" : result != null && result.has("error")
                            ? ManagementRepository.toErrorMessage(result.optString("error"))
                            : "未全部完成，请查看管理记录";
                    operationIndex++;
                    executeNext();
                    return;
                }
                // A non-final reply falls back to the locally stored status; a rejected step is
                // recorded as failed and skipped.
                String state = repository.getOperationStatus(current.operationId);
                if ("rejected".equals(state)) {
                    current.resultText = retryError == null ? "权限或状态已变化" : retryError;
                    operationIndex++;
                    executeNext();
                    return;
                }
                // Any other state leaves operationIndex unchanged, so the next button press calls
                // executeNext on the same step again.
                statusText.setText((retryError == null ? "" : retryError + "；") + current.title
                        + "结果待确认，查询不会重复执行已完成的操作。");
                confirmButton.setText("查询处理结果");
                confirmButton.setEnabled(true);
            });
        } catch (RuntimeException error) {
            // Saving the step failed; the index is unchanged, so pressing the button retries the
            // same step.
            busy = false;
            statusText.setText("无法保存操作，请重试");
            confirmButton.setText("重试当前操作");
            confirmButton.setEnabled(true);
        }
    }

    private boolean isSessionCurrent() {
        // Unlike isActive, this ignores dialog visibility and canOperate, so it only stops
        // execution after an identity change.
        return selfId.equals(repository.getCurrentActor()) && Objects.equals(currentUserId,
                UserSession.getImToken());
    }

    private void showFailure(String message) {
        // Leaves executing and the operation list unchanged; it only unlocks editing and refreshes
        // the button.
        busy = false;
        setEnabledDeep(optionsContainer, true);
        statusText.setText(message);
        refreshButtons();
    }

    private void showLoadError(String message) {
        // The tap-to-retry handler refuses to reload while a request or execution is running.
        statusText.setText(message + "，点击重试");
        statusText.setOnClickListener(v -> {
            if (!isActive() || busy || executing) return;
            loadMemberPermissions();
        });
        confirmButton.setEnabled(false);
        confirmButton.setAlpha(.45f);
        ModerationDebugLog.logLoadFailed();
        scheduleLayout();
    }

    private void refreshButtons() {
        // Media switches are usable only when idle and the speak switch is on; otherwise they are
        // disabled and dimmed.
        if (mediaPanel != null) {
            setEnabledDeep(mediaPanel, !busy && !executing && options.limitByType);
            mediaPanel.setAlpha(options.limitByType ? 1f : .45f);
        }
        // A spam report alone gets its own label; valid options take CleanupOptions' label; with
        // nothing selected the button prompts for a choice.
        confirmButton.setText(spamReported && !options.isValid() ? "提交举报"
                : options.isValid() ? options.getActionLabel() : "请选择处理操作");
        confirmButton.setEnabled(!busy && (options.isValid() || spamReported));
        confirmButton.setAlpha(confirmButton.isEnabled() ? 1f : .45f);
        scheduleLayout();
    }

    /** Caps the options area so the whole sheet fits within 88% of the visible window height. */
    private void scheduleLayout() {
        // A pass is already queued, and it will read the latest state when it runs.
        if (refreshPending) return;
        refreshPending = true;
        rootLayout.post(() -> {
            refreshPending = false;
            if (!dialog.isShowing()) return;
            Rect visible = new Rect();
            // Falls back to the activity window when the dialog has none yet.
            Window root = dialog.getWindow() == null ? activity.getWindow() : dialog.getWindow();
            root.getDecorView().getWindowVisibleDisplayFrame(visible);
            int width = rootLayout.getWidth() > 0 ? rootLayout.getWidth() : visible.width();
            if (width <= 0) return;
            LinearLayout.LayoutParams scrollParams = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
            // The scroll view is collapsed to zero first, so the measured root height is
            // everything except the options, and the remaining space goes to the scroll view.
            scrollParams.height = 0;
            scrollView.setLayoutParams(scrollParams);
            rootLayout.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int fixedHeight = rootLayout.getMeasuredHeight();
            // For example, a visible height of 2000 px gives 1760; with 900 px fixed, the scroll
            // view is capped at 860, or less if the options need only 600.
            int maxHeight = (int) (visible.height() * 0.88f);
            int scrollableWidth = Math.max(1, width - rootLayout.getPaddingLeft() - rootLayout.getPaddingRight());
            optionsContainer.measure(View.MeasureSpec.makeMeasureSpec(scrollableWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            scrollParams.height = Math.min(optionsContainer.getMeasuredHeight(),
                    Math.max(0, maxHeight - fixedHeight));
            scrollView.setLayoutParams(scrollParams);
            rootLayout.requestLayout();
            BottomSheetMenus.expandBottomSheet(dialog);
            // After layout settles, the button's full height and its on-screen visible height are
            // logged.
            confirmButton.post(() -> {
                if (!isActive()) return;
                Rect bounds = new Rect();
                boolean visibleButton = confirmButton.getGlobalVisibleRect(bounds);
                ModerationDebugLog.logLayout(confirmButton.getHeight(),
                        visibleButton ? bounds.height() : 0);
            });
        });
    }

    private void addCheckRow(LinearLayout parent, String text, boolean checked,
                             ToggleListener listener) {
        // A divider is added before every row, including the first one in a section.
        BottomSheetMenus.addDivider(activity, parent);
        CheckBox checkBox = new CheckBox(activity);
        checkBox.setText(text);
        checkBox.setTextColor(ContextCompat.getColor(activity, R.color.im_text_primary));
        checkBox.setTextSize(16);
        checkBox.setMinHeight(dp(64));
        checkBox.setGravity(Gravity.CENTER_VERTICAL);
        checkBox.setLineSpacing(dp(3), 1f);
        checkBox.setPadding(dp(16), dp(14), dp(16), dp(14));
        checkBox.setButtonDrawable(R.drawable.im_management_check);
        checkBox.setCompoundDrawablePadding(dp(10));
        // The initial state is set before the listener is attached, so it never fires the
        // listener; callers mirror the initial value themselves.
        checkBox.setChecked(checked);
        checkBox.setOnCheckedChangeListener((button, value) -> {
            if (!busy && !executing) listener.onChanged(value);
        });
        parent.addView(checkBox);
    }

    private SwitchCompat addSwitchRow(LinearLayout parent, String text, boolean checked,
                                 ToggleListener listener) {
        BottomSheetMenus.addDivider(activity, parent);
        LinearLayout row = new LinearLayout(activity);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(dp(16), 0, dp(12), 0);
        TextView label = BottomSheetMenus.createTextView(activity, text, 15, R.color.im_text_primary);
        row.addView(label, new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        SwitchCompat toggle = new SwitchCompat(activity);
        toggle.setChecked(checked);
        toggle.setMinHeight(dp(50));
        toggle.setMinWidth(dp(48));
        toggle.setContentDescription(text);
        toggle.setOnCheckedChangeListener((button, value) -> {
            if (!busy && !executing) listener.onChanged(value);
        });
        row.addView(toggle);
        // Tapping anywhere on the row toggles the switch, which runs its checked-change listener.
        row.setOnClickListener(v -> {
            if (!busy && !executing) toggle.performClick();
        });
        parent.addView(row);
        return toggle;
    }

    private void addChoiceRow(LinearLayout parent, String title, String[] choices,
                              IntConsumer listener) {
        addChoiceRowAt(parent, title, choices, 0, listener);
    }

    private void addChoiceRowAt(LinearLayout parent, String title, String[] choices,
                                int selectedIndex, IntConsumer listener) {
        BottomSheetMenus.addDivider(activity, parent);
        // The selection lives in a one-element array so the menu callback can update it; a
        // negative start index is clamped to 0.
        int[] selection = new int[]{Math.max(0, selectedIndex)};
        LinearLayout row = new LinearLayout(activity);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(dp(16), 0, dp(12), 0);
        row.setMinimumHeight(dp(50));
        TextView titleView = BottomSheetMenus.createTextView(activity, title, 15, R.color.im_text_primary);
        TextView value = BottomSheetMenus.createTextView(activity, choices[selection[0]] + "  ▾",
                14, R.color.im_text_secondary);
        row.addView(titleView, new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        row.addView(value);
        // The listener runs only when the user picks from the menu, and the menu closes itself
        // once isActive turns false.
        row.setOnClickListener(v -> {
            if (busy || executing) return;
            BottomSheetMenus.showOptionMenu(activity, row, title, choices, selection[0],
                    this::isActive, index -> {
                        selection[0] = index;
                        value.setText(choices[index] + "  ▾");
                        listener.accept(index);
                        refreshButtons();
                    });
        });
        parent.addView(row);
    }

    private void setEnabledDeep(View view, boolean enabled) {
        // Applies recursively to every descendant so that nested rows, switches and checkboxes are
        // locked or unlocked together.
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int index = 0; index < group.getChildCount(); index++) {
                setEnabledDeep(group.getChildAt(index), enabled);
            }
        }
    }

    /** Returns the later of two deadlines, where -1 means no end. */
    private long maxUntil(long first, long second) {
        // For example, (5000, 9000) gives 9000, and (5000, -1) gives -1.
        return first == -1 || second == -1 ? -1 : Math.max(first, second);
    }

    /** Picks the shortest preset duration (in seconds) covering the remaining time, or -1 for permanent. */
    private long pickDuration(long untilTime, long now) {
        if (untilTime == -1) return -1;
        // The remaining milliseconds are rounded up to whole seconds, and a past deadline counts
        // as 0, which selects 600.
        long remaining = Math.max(0, (untilTime - now + 999) / 1000);
        long[] choices = {600, 3600, 86400, 604800};
        // For example, 90000 s remaining exceeds 86400 and selects 604800; more than seven days
        // left falls through to -1.
        for (long choice : choices) if (choice >= remaining) return choice;
        return -1;
    }
}
