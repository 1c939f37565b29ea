/*
 * Backs the conversation list. setConv copies each incoming list, diffs it against the previous
 * one by key and content, prunes the selection, then dispatches the changes. Each holder binds its
 * row from the bean and, for groups, asks lookUpGroup for details; those land only if the holder
 * still shows the same key and identityGeneration has not moved. Long press and swipe both lead to
 * confirmDelete, which hands a ConversationBean to ChatManager.removeConversation, while pin and
 * mute go through ConversationActionHandler. Selection keeps the multi-select keys and the batch
 * counter that the fragment drives.
 */
package com.jalrino.talk.ui.cxim.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrino.common.util.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.cxim.conversation.activity.ConversationActivity;
import com.jalrino.talk.ui.cxim.conversation.fragment.ConversationListFragment;
import com.jalrino.talk.ui.cxim.viewmodel.ConversationListViewModel;
import com.jalrino.talk.ui.design.AvatarLoader;
import com.jalrino.talk.ui.performance.ConversationListUtils;
import com.jalrino.talk.utils.GroupEventFormatter;
import com.netease.nim.uikit.cache.TeamDataCache;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.selbelia.mpImSdk.DataBase.Entities.ConversationBean;
import com.selbelia.mpImSdk.DataBase.Entities.ConversationListBean;
import com.selbelia.mpImSdk.DataBase.Entities.GroupDB;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.selbelia.mpImSdk.Remote.GetGroupInfoWithMemberTotalCallBack;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Rows of the messages tab: avatar with unread badge, name (with the tribe mark for tribes), last
 * message, time, pinned and muted marks. A tap opens the chat, a long press offers pin / mute /
 * delete, a swipe to the left deletes after a confirmation. In multi-select mode (driven by the
 * fragment through {@link #selection}) a tap toggles the row instead.
 */
public class ConvListAdapter extends RecyclerView.Adapter<ConvListAdapter.ConvListHolder> {

    final Activity activity;
    final ConversationListFragment fragment;
    /** Taken from the fragment when rows arrive; the view model exists by then. */
    ConversationListViewModel conversationListViewModel;
    public final Selection selection = new Selection();
    private final ConversationActionHandler actionHandler = new ConversationActionHandler(this);
    /**
     * rows, rowKeys and rowContents are replaced together in setConv and stay parallel by index;
     * rowKeys also feeds selectAll and isAllSelected.
     */
    private List<ConversationListBean> rows = new ArrayList<>();
    private List<String> rowKeys = new ArrayList<>();
    private List<String> rowContents = new ArrayList<>();
    /** Bumped by closeIdentityRequests; group lookups started under an older value are ignored. */
    private int identityGeneration;
    /**
     * Once set, lookUpGroup starts no new lookups; nothing in this class resets it.
     */
    private boolean identityClosed;

    public ConvListAdapter(Activity activity, ConversationListFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    /** Identity of a row across reloads: conversation type and id. */
    public static String key(ConversationListBean bean) {
        // For example, a group conversation of type 1 with id g42 has the key 1:g42.
        return bean.getConvType() + ":" + bean.getConvId();
    }

    public void setConv(List<ConversationListBean> conversations) {
        conversationListViewModel = fragment.demoConversationListViewModel;
        // A null list becomes an empty one, so every current row is dispatched as removed.
        List<ConversationListBean> newRows = conversations == null
                ? new ArrayList<>() : ConversationListUtils.copyConversations(conversations);
        List<String> newKeys = new ArrayList<>(newRows.size());
        for (ConversationListBean bean : newRows) newKeys.add(key(bean));
        List<String> newContents = ConversationListUtils.describeConversations(newRows);
        // The callback gets both the old and the new keys and contents, so the old lists must
        // still be in the fields at this point.
        DiffUtil.DiffResult diff = DiffUtil.calculateDiff(
                new ConvListDiffCallback(this, rowKeys, newKeys, rowContents, newContents));
        rows = newRows;
        rowKeys = newKeys;
        rowContents = newContents;
        // Rows that left the list can no longer be selected.
        if (selection.selected.retainAll(new LinkedHashSet<>(newKeys))) {
            // retainAll returns true only when some key was dropped, so the fragment is told only
            // then.
            fragment.onSelectionChanged();
        }
        // Dispatched last, after rows points at the new list, so rebinds read the new data.
        diff.dispatchUpdatesTo(this);
    }

    public boolean hasConversations() {
        return !rows.isEmpty();
    }

    /** The selected rows in list order. */
    public List<ConversationListBean> selectedConversations() {
        List<ConversationListBean> result = new ArrayList<>();
        for (ConversationListBean bean : rows) {
            if (selection.selected.contains(key(bean))) result.add(bean);
        }
        return result;
    }

    /** Redraws the check boxes and tells the fragment the new selection state. */
    public void selectionChanged() {
        // notifyDataSetChanged rebinds every row, so every check box reflects the new set.
        notifyDataSetChanged();
        fragment.onSelectionChanged();
    }

    /** Stops pending group lookups from touching rows; called when the view goes away. */
    public void closeIdentityRequests() {
        // Bumping the generation voids lookups already in flight, and identityClosed blocks new
        // ones.
        identityGeneration++;
        identityClosed = true;
    }

    @NonNull
    @Override
    public ConvListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.convlist_item, parent, false);
        return new ConvListHolder(this, view);
    }

    @Override
    public void onBindViewHolder(@NonNull ConvListHolder holder, int position) {
        holder.bind(rows.get(position));
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Drag flags 0 and left swipes only, so rows can be swiped away but not reordered.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            @Override
            public int getSwipeDirs(@NonNull RecyclerView rv, @NonNull RecyclerView.ViewHolder viewHolder) {
                // No swiping while rows are being selected.
                return selection.isActive() ? 0 : super.getSwipeDirs(rv, viewHolder);
            }

            @Override
            public boolean onMove(@NonNull RecyclerView rv, @NonNull RecyclerView.ViewHolder viewHolder,
                                  @NonNull RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                int position = viewHolder.getAdapterPosition();
                // A holder being removed reports NO_POSITION, and the size check guards against a
                // position left over after the list shrank.
                if (position == RecyclerView.NO_POSITION || position >= rows.size()) return;
                // The row slides back; it goes away only when the deletion reloads the list.
                notifyItemChanged(position);
                confirmDelete((ConvListHolder) viewHolder, rows.get(position));
            }
        }).attachToRecyclerView(recyclerView);
    }

    void openConversation(ConversationListBean bean) {
        Intent intent = new Intent(activity, ConversationActivity.class);
        intent.putExtra("target", bean.getConvId());
        intent.putExtra("convType", bean.getConvType());
        intent.putExtra("fromTargetMid", 0L);
        if (!TextUtils.isEmpty(bean.getTitle())) intent.putExtra("nickName", bean.getTitle());
        activity.startActivity(intent);
    }

    void showActions(ConvListHolder holder, ConversationListBean bean) {
        if (activity == null || activity.isFinishing()) return;
        // Menu labels follow the current state and each choice sends the opposite; for example, a
        // pinned row offers unpin and calls setTop(id, false).
        final boolean top = bean.getIsTop() == 1;
        final boolean silent = bean.getIsSilent() == 1;
        String[] items = {top ? "取消置顶" : "置顶会话", silent ? "允许消息提醒" : "消息免打扰", "删除会话"};
        new AlertDialog.Builder(activity)
                .setItems(items, (dialog, which) -> {
                    if (which == 0) actionHandler.setTop(bean.getConvId(), !top);
                    else if (which == 1) actionHandler.setSilent(bean.getConvId(), !silent);
                    else confirmDelete(holder, bean);
                })
                .show();
    }

    void confirmDelete(ConvListHolder holder, ConversationListBean bean) {
        if (activity == null || activity.isFinishing()) return;
        new AlertDialog.Builder(activity)
                .setTitle("删除会话")
                .setMessage("删除该会话？本地聊天记录会保留。")
                .setNegativeButton("取消", null)
                .setPositiveButton("删除", (dialog, which) -> {
                    // The list bean is rebuilt as a ConversationBean because removeConversation
                    // takes that type; ConvMarkReadCallback gets both the holder and this bean.
                    ConversationBean conv = new ConversationBean();
                    conv.setConvId(bean.getConvId());
                    conv.setConvType(bean.getConvType());
                    conv.setLastMid(bean.getLastMid());
                    conv.setSendTime(bean.getSendTime());
                    conv.setConvStatus(bean.getConvStatus());
                    conv.setUnreadCount(bean.getUnreadCount());
                    conv.setIsSilent(bean.getIsSilent());
                    conv.setIsTop(bean.getIsTop());
                    conv.setPushContent(bean.getPushContent());
                    ChatManager.Instance().removeConversation(conv, new ConvMarkReadCallback(holder, conv));
                })
                .show();
    }

    /** Looks up a group to fill a missing name or portrait and to show the tribe mark. */
    void lookUpGroup(ConvListHolder holder, ConversationListBean bean) {
        if (identityClosed) return;
        // Key and generation are captured now, so the callback can tell whether the holder was
        // rebound to another row or the view was closed meanwhile.
        final String rowKey = key(bean);
        final int generation = identityGeneration;
        ChatManager.Instance().getGroupInfo(false, bean.getConvId(), new GetGroupInfoWithMemberTotalCallBack() {
            @Override
            public void onSuccess(GroupDB group, int total) {
                activity.runOnUiThread(() -> {
                    // A recycled holder carries another row's key as its tag, so a reply for the
                    // old row is dropped here.
                    if (generation != identityGeneration || group == null
                            || !rowKey.equals(holder.itemView.getTag())) {
                        return;
                    }
                    // Group details only fill gaps; a title or portrait the row already has is
                    // never overwritten.
                    if (TextUtils.isEmpty(bean.getTitle()) && !TextUtils.isEmpty(group.getName())) {
                        holder.title.setText(group.getName());
                    }
                    if (TextUtils.isEmpty(bean.getPortrait()) && !TextUtils.isEmpty(group.getPortrait())) {
                        AvatarLoader.loadAvatar(holder.avatar, group.getPortrait(), bean.getConvId(), true);
                    }
                    // A row counts as a tribe only when the group has remote ext data that
                    // TeamDataCache recognises; the preview is then rebuilt.
                    boolean tribe = !TextUtils.isEmpty(group.getRemoteExt())
                            && TeamDataCache.getInstance().isTribe(group.getRemoteExt());
                    holder.tribeMark.setVisibility(tribe ? View.VISIBLE : View.GONE);
                    // Passing true makes group-event previews use the tribe wording.
                    if (tribe) holder.content.setText(holder.preview(bean, true));
                });
            }

            @Override
            public void onFail(int errCode, String tips) {
                // The row keeps what the list row already had.
            }
        });
    }

    /**
     * Holds the row's views and a back reference to the adapter, which bind uses for selection
     * state, lookups and actions.
     */
    public static class ConvListHolder extends RecyclerView.ViewHolder {
        final ConvListAdapter adapter;
        final CheckBox check;
        final ImageView avatar;
        final TextView unread;
        final TextView title;
        final ImageView tribeMark;
        final TextView time;
        final TextView content;
        final ImageView pinned;
        final ImageView muted;

        ConvListHolder(ConvListAdapter adapter, View itemView) {
            super(itemView);
            this.adapter = adapter;
            check = itemView.findViewById(R.id.convlist_check);
            avatar = itemView.findViewById(R.id.convlist_avatar);
            unread = itemView.findViewById(R.id.convlist_unread);
            title = itemView.findViewById(R.id.convlist_title);
            tribeMark = itemView.findViewById(R.id.convlist_tribe_mark);
            time = itemView.findViewById(R.id.convlist_time);
            content = itemView.findViewById(R.id.convlist_content);
            pinned = itemView.findViewById(R.id.convlist_pinned);
            muted = itemView.findViewById(R.id.convlist_muted);
        }

        /** The last message; a group event (type 12) in the words the chat shows for it. */
        String preview(ConversationListBean bean, boolean tribe) {
            // A null push content previews as empty. Prefixes stack outward: a muted row with 3
            // unread and a mention reads [3条] [有人@我] followed by the text.
            String preview = bean.getPushContent() == null ? "" : bean.getPushContent();
            if (bean.getContentType() == 12) {
                preview = GroupEventFormatter.getInstance(itemView.getContext()).parseEventText(preview, tribe);
            }
            if (bean.getIsMentioned() != 0) preview = "[有人@我] " + preview;
            // Only muted rows with two or more unread get the count prefix.
            if (bean.getIsSilent() == 1 && bean.getUnreadCount() > 1) preview = "[" + bean.getUnreadCount() + "条] " + preview;
            return preview;
        }

        void bind(ConversationListBean bean) {
            final String rowKey = key(bean);
            // The tag records which row the holder shows now; lookUpGroup compares against it
            // before writing.
            itemView.setTag(rowKey);
            boolean group = bean.getConvType() == 1;
            boolean top = bean.getIsTop() == 1;
            boolean silent = bean.getIsSilent() == 1;
            // Colour 0 is transparent, so an unpinned row clears a pinned background left over
            // from recycling.
            itemView.setBackgroundColor(top
                    ? ContextCompat.getColor(itemView.getContext(), R.color.convlist_pinned_background) : 0);

            title.setText(TextUtils.isEmpty(bean.getTitle()) ? bean.getConvId() : bean.getTitle());
            AvatarLoader.loadAvatar(avatar, bean.getPortrait(), bean.getConvId(), group);
            // The tribe mark is reset on every bind and shown again only by a successful lookup,
            // so a recycled holder does not keep it.
            tribeMark.setVisibility(View.GONE);
            content.setText(preview(bean, false));
            if (group) adapter.lookUpGroup(this, bean);

            // A send time of 0 or less shows no time.
            time.setText(bean.getSendTime() > 0 ? TimeUtil.getTimeShowString(bean.getSendTime(), true) : "");
            pinned.setVisibility(top ? View.VISIBLE : View.GONE);
            muted.setVisibility(silent ? View.VISIBLE : View.GONE);

            int count = bean.getUnreadCount();
            if (count > 0) {
                unread.setVisibility(View.VISIBLE);
                // Counts above 99 show as 99+; for example, 150 reads 99+ and 42 reads 42.
                unread.setText(count > 99 ? "99+" : String.valueOf(count));
                GradientDrawable badge = new GradientDrawable();
                // A 9 dp corner radius converted with the screen density; density 3 gives 27 px.
                badge.setCornerRadius(itemView.getResources().getDisplayMetrics().density * 9);
                badge.setColor(ContextCompat.getColor(itemView.getContext(),
                        silent ? R.color.convlist_unread_badge_muted : R.color.convlist_unread_badge));
                unread.setBackground(badge);
            } else {
                unread.setVisibility(View.GONE);
            }

            Selection selection = adapter.selection;
            // Check boxes show only in selection mode, and their state is taken from the key set
            // because holders are recycled.
            check.setVisibility(selection.isActive() ? View.VISIBLE : View.GONE);
            check.setChecked(selection.selected.contains(rowKey));
            itemView.setOnClickListener(v -> {
                if (selection.isActive()) {
                    // While a batch delete runs, taps are ignored so the selection cannot change
                    // under it.
                    if (!selection.isDeleting()) {
                        selection.toggle(rowKey);
                        adapter.selectionChanged();
                    }
                    return;
                }
                adapter.openConversation(bean);
            });
            itemView.setOnLongClickListener(v -> {
                // Returning false in selection mode leaves the long press unconsumed and shows no
                // menu.
                if (selection.isActive()) return false;
                adapter.showActions(this, bean);
                return true;
            });
        }
    }

    /**
     * Pin and mute actions on one conversation. Each ends in ReloadOnSuccessCallback, which shows
     * the failure or runs the success action and reloads the list.
     */
    public static class ConversationActionHandler {
        final ConvListAdapter adapter;

        ConversationActionHandler(ConvListAdapter adapter) {
            this.adapter = adapter;
        }

        void setTop(String convId, boolean top) {
            if (top) {
                ChatManager.Instance().setConvTop(convId,
                        new ReloadOnSuccessCallback(this, () -> ToastUtils.show("已置顶")));
            } else {
                ChatManager.Instance().cancelConvTop(convId,
                        new ReloadOnSuccessCallback(this, () -> ToastUtils.show("已取消置顶")));
            }
        }

        void setSilent(String convId, boolean silent) {
            if (silent) {
                ChatManager.Instance().setConvMute(convId,
                        new ReloadOnSuccessCallback(this, () -> ToastUtils.show("已开启消息免打扰")));
            } else {
                ChatManager.Instance().CancelConvMute(convId,
                        new ReloadOnSuccessCallback(this, () -> ToastUtils.show("已关闭消息免打扰")));
            }
        }
    }

    /**
     * Multi-select state. A batch delete gets a key from beginBatch; the key stays active until
     * finishBatch or clear, so callbacks of an abandoned batch can tell they are stale.
     */
    public class Selection {
        /**
         * Holds row keys rather than positions, so a selection survives reloads that reorder rows.
         */
        final Set<String> selected = new LinkedHashSet<>();
        private boolean active;
        private boolean deleting;
        /**
         * A counter shared by all batches; clear also advances it, so the key of an abandoned
         * batch stops matching.
         */
        private long batch;

        public boolean isActive() {
            return active;
        }

        public void enter() {
            active = true;
            deleting = false;
            selected.clear();
        }

        public void clear() {
            // Advancing batch here makes isBatchActive false for any running batch's key.
            active = false;
            deleting = false;
            batch++;
            selected.clear();
        }

        void toggle(String rowKey) {
            // remove returns false when the key was absent, and the key is then added, so one call
            // flips its state.
            if (!selected.remove(rowKey)) selected.add(rowKey);
        }

        public void selectAll() {
            if (!active || deleting) return;
            // Adds every current row key; it does nothing outside selection mode or during a
            // delete.
            selected.addAll(rowKeys);
        }

        public int selectedCount() {
            return selected.size();
        }

        public boolean isAllSelected() {
            // An empty list never counts as all selected.
            return active && !rowKeys.isEmpty() && selected.containsAll(rowKeys);
        }

        public boolean isDeleting() {
            return deleting;
        }

        /** Starts a batch over the current selection; -1 when there is nothing to delete. */
        public long beginBatch() {
            // For example, with batch at 4 and two rows selected, this sets deleting and returns
            // 5; a second call before finishBatch returns -1.
            if (!active || deleting || selected.isEmpty()) return -1;
            deleting = true;
            return ++batch;
        }

        public boolean isBatchActive(long key) {
            // Matches only while deleting is set and no later batch or clear has advanced the
            // counter.
            return deleting && key == batch;
        }

        public void markDeleted(long key, String rowKey) {
            // A stale key changes nothing, so a late callback cannot alter a newer selection.
            if (isBatchActive(key)) selected.remove(rowKey);
        }

        public void finishBatch(long key) {
            // An older key leaves deleting as it is, so a late finish of an abandoned batch cannot
            // end a newer one.
            if (key == batch) deleting = false;
        }
    }
}
