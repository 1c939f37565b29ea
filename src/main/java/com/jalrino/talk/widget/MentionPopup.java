/*
 * Shows a filterable list of group members above the message box while the user types an '@'
 * mention. Tapping a row replaces the typed '@query' with a mention span. show records where the
 * '@' sits, and onTextChanged keeps the query range and filter in step with edits. refreshList
 * rebuilds the visible rows and calls updatePosition, which sizes and places the window. Members
 * load in two stages on a one-thread executor, and each result is posted back to the main thread.
 * Every load carries requestId, and any dismiss or new load bumps it, so late results from an
 * older session are dropped on both threads.
 */
package com.jalrino.talk.widget;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.selbelia.mpImSdk.DataBase.Entities.GroupMemberDb;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.agent.AgentOutbox;
import com.jalrino.talk.ui.agent.AssistantNameResolver;
import com.jalrino.talk.ui.account.UserSession;
import com.jalrino.talk.ui.design.AvatarLoader;
import com.jalrino.talk.ui.design.GroupAvatarLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final class MentionPopup {

    /**
     * One row of the list; atAll marks the mention-everyone row, which has a null user id and
     * avatar.
     */
    private static final class Member {
        final String userId;
        final String displayName;
        final String avatar;
        final boolean atAll;

        Member(String userId, String name, String avatar, boolean atAll) {
            this.userId = userId;
            this.avatar = avatar;
            this.atAll = atAll;
            // Bot ids take their label from AssistantNameResolver; other members show their alias,
            // or their user id when the alias is null or empty.
            this.displayName = AgentOutbox.isBotId(userId)
                    ? AssistantNameResolver.resolve(name, null) : !TextUtils.isEmpty(name) ? name : userId;
        }
    }

    private static final class MemberViewHolder extends RecyclerView.ViewHolder {
        MemberViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    private final InputPanel inputPanel;
    private final RecyclerView recyclerView;
    private final TextView emptyView;
    private final PopupWindow popupWindow;
    private final MemberAdapter adapter = new MemberAdapter();
    /**
     * allMembers holds the last loaded list, already without the current user; filteredMembers is
     * what the adapter shows, rebuilt by refreshList for each query.
     */
    private final List<Member> allMembers = new ArrayList<>();
    private final List<Member> filteredMembers = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String groupId;
    private final String currentUserId;
    private final String currentTenantId;
    /**
     * A single worker with room for four queued tasks; AbortPolicy makes an overflow throw
     * RejectedExecutionException, which runAsync turns into a load failure.
     */
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS,
            new ArrayBlockingQueue<>(4), new ThreadPoolExecutor.AbortPolicy());
    /**
     * anchorIndex is the position of the '@' in the edit text, or -1 when no mention is in
     * progress, so it doubles as the session flag; this field, requestId and released are read on
     * the worker thread inside isRequestCurrent, hence volatile.
     */
    private volatile int anchorIndex = -1;
    private volatile int requestId;
    private volatile boolean released;
    private String query = "";
    private boolean loading;
    private boolean loadFailed;
    private boolean canMentionAll;
    private int endIndex = -1;
    /**
     * Registered in show and removed on dismiss, so the window follows layout changes only while a
     * mention is active.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = this::updatePosition;

    MentionPopup(InputPanel inputPanel, String groupId) {
        this.inputPanel = inputPanel;
        this.groupId = groupId;
        // The account and token seen at construction; isAvailable compares them with the live
        // session, so a popup built for one login stops working after a switch.
        this.currentUserId = UserSession.getAccount();
        this.currentTenantId = UserSession.getImToken();
        LinearLayout root = new LinearLayout(inputPanel.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable rootBackground = new GradientDrawable();
        rootBackground.setColor(getColor(R.color.im_surface));
        rootBackground.setCornerRadius(dpToPx(12));
        root.setBackground(rootBackground);
        root.setPadding(0, dpToPx(4), 0, dpToPx(4));
        recyclerView = new RecyclerView(inputPanel.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(inputPanel.getContext()));
        recyclerView.setAdapter(adapter);
        root.addView(recyclerView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        emptyView = new TextView(inputPanel.getContext());
        emptyView.setTextSize(14);
        emptyView.setTextColor(getColor(R.color.im_text_secondary));
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setMinHeight(dpToPx(48));
        emptyView.setPadding(dpToPx(16), dpToPx(8), dpToPx(16), dpToPx(8));
        root.addView(emptyView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The empty view doubles as the retry button; clicks count only after a failed load that
        // is not already reloading.
        emptyView.setOnClickListener(v -> {
            if (loadFailed && !loading) {
                loadMembers();
            }
        });
        // Created at 1x1 and not focusable, so the edit text keeps focus; updatePosition sets the
        // real size before the first show.
        popupWindow = new PopupWindow(root, 1, 1, false);
        popupWindow.setBackgroundDrawable(rootBackground);
        popupWindow.setElevation(dpToPx(8));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        // Every dismissal, including an outside touch, lands here: bumping requestId makes any
        // load still in flight stale, and the indexes reset so onTextChanged and updatePosition go
        // idle.
        popupWindow.setOnDismissListener(() -> {
            requestId++;
            endIndex = -1;
            anchorIndex = -1;
            loading = false;
            if (inputPanel.getViewTreeObserver().isAlive()) {
                inputPanel.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            }
        });
    }

    void show(int anchor) {
        if (!isAvailable()) {
            return;
        }
        // Ending the previous session first bumps requestId, and clearing the queue drops tasks
        // not yet started, so only this session's work can change the list.
        dismiss();
        executor.getQueue().clear();
        anchorIndex = anchor;
        endIndex = anchor + 1;
        query = "";
        loadFailed = false;
        inputPanel.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        // The window first appears with any members kept from an earlier load, filtered by the
        // empty query; loadMembers then switches it to the loading state.
        refreshList();
        loadMembers();
    }

    /**
     * Returns true only if a mention session was active before the call.
     */
    boolean dismiss() {
        boolean wasActive = anchorIndex >= 0;
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            requestId++;
            endIndex = -1;
            anchorIndex = -1;
            loading = false;
            if (inputPanel.getViewTreeObserver().isAlive()) {
                inputPanel.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            }
        }
        return wasActive;
    }

    private void updatePosition() {
        if (anchorIndex < 0) {
            return;
        }
        // The popup closes itself once the session, the window attachment or the edit text's focus
        // is gone, so a layout pass never leaves it floating.
        if (!isAvailable() || !inputPanel.isAttachedToWindow() || !inputPanel.editTextMessage.hasFocus()) {
            dismiss();
            return;
        }
        Rect visible = new Rect();
        inputPanel.getWindowVisibleDisplayFrame(visible);
        int[] editLocation = new int[2];
        inputPanel.editTextMessage.getLocationOnScreen(editLocation);
        int editTop = editLocation[1];
        // This is the room between the top of the visible frame and the edit text, less an 8dp
        // margin. Below 56dp not even the empty view fits, so the popup closes.
        int available = editTop - visible.top - dpToPx(8);
        if (available < dpToPx(56)) {
            dismiss();
            return;
        }
        // Height grows to at most four 60dp rows plus 8dp, adds 56dp when the empty view shows,
        // and is capped by the room above. Example: 2 matches with no empty view give 128dp, and
        // 10 matches give 248dp.
        int visibleRows = Math.min(4, filteredMembers.size());
        int emptyHeight = emptyView.getVisibility() == View.VISIBLE ? dpToPx(56) : 0;
        int height = Math.min(available, dpToPx(visibleRows * 60 + 8) + emptyHeight);
        // Width is the visible width less 16dp, capped at 480dp, and centred horizontally; the
        // bottom edge sits 4dp above the edit text.
        int width = Math.min(visible.width() - dpToPx(16), dpToPx(480));
        int x = visible.left + (visible.width() - width) / 2;
        int y = editTop - height - dpToPx(4);
        if (popupWindow.isShowing()) {
            popupWindow.update(x, y, width, height);
        } else {
            popupWindow.setWidth(width);
            popupWindow.setHeight(height);
            popupWindow.showAtLocation(inputPanel, Gravity.TOP | Gravity.LEFT, x, y);
        }
    }

    /**
     * Returns early while a load runs or no session is active, so repeated retry taps cannot stack
     * requests.
     */
    private void loadMembers() {
        if (loading || anchorIndex < 0 || !isAvailable()) {
            return;
        }
        loading = true;
        loadFailed = false;
        // Mention-everyone stays hidden until onMembersLoaded checks the current user's member
        // type.
        canMentionAll = false;
        int nextRequestId = ++requestId;
        refreshList();
        // First stage calls the list with false. MembersRefreshCallback then triggers
        // reloadMembers, which repeats the call with true, and only that result ends the loading
        // state.
        runAsync(nextRequestId, () -> ChatManager.Instance().getGroupMemberList(
                false, groupId, 1, 500, new MembersRefreshCallback(this, nextRequestId)));
    }

    /**
     * Second stage, run from MembersRefreshCallback; the id is checked again on the worker because
     * a dismiss or newer load may have happened since the first stage.
     */
    void reloadMembers(int requestId) {
        runAsync(requestId, () -> {
            if (!isRequestCurrent(requestId)) {
                return;
            }
            ChatManager.Instance().getGroupMemberList(
                    true, groupId, 1, 500, new MembersLoadCallback(this, requestId));
        });
    }

    private void refreshList() {
        if (anchorIndex < 0 || !isAvailable()) {
            dismiss();
            return;
        }
        filteredMembers.clear();
        // The mention-everyone row comes first, only when allowed and when its localized label
        // matches the query; an empty id is passed, so an empty query matches it on the id alone
        // and a typed query can match only the label.
        if (canMentionAll && MentionMatcher.matchesName(
                inputPanel.getResources().getString(R.string.mention_all), "", query)) {
            filteredMembers.add(new Member(null, inputPanel.getResources().getString(R.string.mention_all), null, true));
        }
        for (Member member : allMembers) {
            if (MentionMatcher.matchesName(member.displayName, member.userId, query)) {
                filteredMembers.add(member);
            }
        }
        adapter.notifyDataSetChanged();
        boolean empty = filteredMembers.isEmpty();
        // After a failure the empty view stays visible even under a non-empty list, so retry
        // remains reachable; it is enabled only when failed and idle.
        emptyView.setVisibility(empty || loadFailed ? View.VISIBLE : View.GONE);
        emptyView.setEnabled(loadFailed && !loading);
        // Text priority is loading while nothing is shown, then retry after a failure, then empty
        // for an empty query, otherwise no results.
        emptyView.setText(empty && loading ? R.string.mention_loading
                : loadFailed ? R.string.mention_inline_retry
                : query.isEmpty() ? R.string.mention_empty : R.string.mention_no_results);
        updatePosition();
    }

    /**
     * The list is copied on the caller's thread, filtering and the self lookup run on the worker,
     * and the shared lists change only in the posted main-thread block. A null source means
     * failure and keeps the previous members.
     */
    final void onMembersLoaded(int requestId, List<GroupMemberDb> source, boolean markLoaded,
            boolean failed) {
        List<GroupMemberDb> snapshot = source == null ? null : new ArrayList<>(source);
        runAsync(requestId, () -> {
            if (!isRequestCurrent(requestId)) {
                return;
            }
            List<Member> members = new ArrayList<>();
            if (snapshot != null) {
                for (GroupMemberDb item : snapshot) {
                    // Skips null entries, entries without an id and the current user, so one's own
                    // name never appears.
                    if (item == null || TextUtils.isEmpty(item.getMid()) || currentUserId.equals(item.getMid())) {
                        continue;
                    }
                    members.add(new Member(item.getMid(), item.getAlias(), item.getAvatar(), false));
                }
            }
            GroupMemberDb self = null;
            // A failing lookup counts as no record, which leaves mention-everyone off.
            try {
                self = ChatManager.Instance().getGroupMemberInfo(groupId, currentUserId);
            } catch (RuntimeException ignored) {
            }
            // Only member type 1 or 2 may mention everyone; this is recomputed on every result,
            // failures included.
            boolean self_can_mention = self != null && (self.getType() == 1 || self.getType() == 2);
            mainHandler.post(() -> {
                // Checked again because the session may have ended while this block waited in the
                // main-thread queue.
                if (!isRequestCurrent(requestId)) {
                    return;
                }
                if (snapshot != null) {
                    allMembers.clear();
                    allMembers.addAll(members);
                }
                canMentionAll = self_can_mention;
                // The first stage passes false, so loading stays true and the loading text remains
                // until the second stage reports.
                if (markLoaded) {
                    loading = false;
                    loadFailed = failed;
                }
                refreshList();
            });
        });
    }

    /**
     * Every async step calls this before touching state; it holds only while a session is active,
     * this id is the latest and isAvailable is true.
     */
    private boolean isRequestCurrent(int requestId) {
        return anchorIndex >= 0 && this.requestId == requestId && isAvailable();
    }

    /**
     * False after destroy, without a user or group, once the account, token or chat user id
     * differs from construction, or when the host is not a live Activity.
     */
    private boolean isAvailable() {
        return !released && !TextUtils.isEmpty(currentUserId) && !TextUtils.isEmpty(groupId)
                && TextUtils.equals(currentUserId, UserSession.getAccount())
                && TextUtils.equals(currentTenantId, UserSession.getImToken())
                && TextUtils.equals(currentUserId, ChatManager.Instance().getUserId())
                && inputPanel.getContext() instanceof Activity
                && !((Activity) inputPanel.getContext()).isFinishing();
    }

    void onTextChanged(CharSequence sequence, int start, int before, int count) {
        if (anchorIndex < 0) {
            return;
        }
        // The edit must stay inside the query after the '@'. A start before anchor + 1 touches the
        // '@' or earlier text, and a start or start + before past endIndex reaches beyond the
        // query. Typing exactly at endIndex is allowed and extends the range.
        if (start < anchorIndex + 1 || start > endIndex || start + before > endIndex) {
            dismiss();
            return;
        }
        // Example: with anchor 5 and endIndex 7 ('@a'), typing 'b' at 7 (before 0, count 1) gives
        // endIndex 8 and query "ab". Deleting 'a' at 6 (before 1, count 0) then gives endIndex 7
        // and query "b".
        endIndex += count - before;
        // A space or a second '@' in the range ends the mention.
        if (!MentionMatcher.isValidMentionRange(sequence, anchorIndex, endIndex)) {
            dismiss();
            return;
        }
        query = sequence.subSequence(anchorIndex + 1, endIndex).toString();
        refreshList();
    }

    /**
     * Once released is set, isAvailable is false, so queued callbacks exit early. shutdownNow
     * interrupts the worker, and pending main-thread posts are removed.
     */
    void destroy() {
        released = true;
        dismiss();
        executor.shutdownNow();
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * A RuntimeException from the task, or a rejection because the queue of four is full or the
     * executor is shut down, is reported as a failure of the given request.
     */
    private void runAsync(int requestId, Runnable task) {
        try {
            executor.execute(() -> {
                try {
                    task.run();
                } catch (RuntimeException ignored) {
                    onLoadFailed(requestId);
                }
            });
        } catch (RejectedExecutionException ignored) {
            onLoadFailed(requestId);
        }
    }

    /**
     * Ignored if the request is stale; otherwise ends loading and shows the retry text.
     */
    private void onLoadFailed(int requestId) {
        mainHandler.post(() -> {
            if (!isRequestCurrent(requestId)) {
                return;
            }
            loading = false;
            loadFailed = true;
            refreshList();
        });
    }

    private int dpToPx(int dp) {
        // Example: 12dp at density 2.75 gives 33px.
        return Math.round(dp * inputPanel.getResources().getDisplayMetrics().density);
    }

    private int getColor(int resId) {
        return ContextCompat.getColor(inputPanel.getContext(), resId);
    }

    private void insertMention(Member member) {
        if (!isAvailable() || (member.atAll && !canMentionAll)
                || !MentionMatcher.isValidMentionRange(inputPanel.editTextMessage.getText(), anchorIndex, endIndex)
                || inputPanel.editTextMessage.getSelectionStart() != endIndex
                || inputPanel.editTextMessage.getSelectionEnd() != endIndex
                || !query.contentEquals(inputPanel.editTextMessage.getText().subSequence(anchorIndex + 1, endIndex))) {
            dismiss();
            return;
        }
        // The range is saved first because dismiss resets both indexes; dismissing before the
        // insert also makes onTextChanged ignore the resulting edit.
        int start = anchorIndex;
        int end = endIndex;
        // The span covers the whole '@name ' including the trailing space;
        // SPAN_INCLUSIVE_EXCLUSIVE lets text typed at its start join it but not text typed after
        // its end.
        SpannableString mention = new SpannableString("@" + member.displayName + " ");
        mention.setSpan(member.atAll ? new MentionSpan(true) : new MentionSpan(member.userId),
                0, mention.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        dismiss();
        inputPanel.insertMention(start, end, mention);
        // The caret lands right after the inserted space; for example, start 5 with '@Ann ' puts
        // it at 10.
        inputPanel.editTextMessage.setSelection(start + mention.length());
    }

    private final class MemberAdapter extends RecyclerView.Adapter<MemberViewHolder> {
        @NonNull
        @Override
        public MemberViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MemberViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_mention_member, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MemberViewHolder holder, int position) {
            Member member = filteredMembers.get(position);
            // The shared row layout's tag and selection views are not used in this list.
            holder.itemView.findViewById(R.id.tag).setVisibility(View.GONE);
            holder.itemView.findViewById(R.id.imgSelect).setVisibility(View.GONE);
            ((TextView) holder.itemView.findViewById(R.id.tv_nickname)).setText(member.displayName);
            boolean isAgentOutbox = AgentOutbox.isBotId(member.userId);
            holder.itemView.findViewById(R.id.mention_ai_badge)
                    .setVisibility(isAgentOutbox ? View.VISIBLE : View.GONE);
            ImageView imgHead = holder.itemView.findViewById(R.id.img_head);
            // This row has no avatar URL, so any pending Glide load and avatar tag left by a
            // recycled row are cleared before the fixed group icon is set.
            if (member.atAll) {
                Glide.with(imgHead).clear(imgHead);
                GroupAvatarLoader.clearAvatarTag(imgHead);
                imgHead.setClipToOutline(false);
                imgHead.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
                imgHead.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imgHead.setImageResource(R.drawable.im_avatar_v4_tribe);
            } else {
                AvatarLoader.loadAvatarWithFallback(imgHead, member.avatar, member.userId, false);
            }
            // Screen readers hear the name, followed by an AI marker for bots or the
            // mention-everyone hint.
            holder.itemView.setContentDescription(member.displayName
                    + (isAgentOutbox ? "，AI"
                    : member.atAll ? "，" + inputPanel.getResources().getString(R.string.mention_all_hint) : ""));
            // insertMention revalidates the text, so a tap after the text has changed only closes
            // the popup.
            holder.itemView.setOnClickListener(v -> insertMention(member));
        }

        @Override
        public int getItemCount() {
            return filteredMembers.size();
        }
    }
}
