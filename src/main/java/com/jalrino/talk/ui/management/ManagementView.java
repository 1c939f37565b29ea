/*
 * Builds a group-management screen as one vertical layout whose RecyclerView holds a header row
 * (action cards, search box, filter tabs, status text), the member rows, and a trailing load-more
 * row. Attaching to a window registers with the shared ManagementRepository and calls loadGroup.
 * loadGroup fetches the group's capabilities, rebuilds the action cards and the tab visibility,
 * then calls reloadMembers, which clears the list and has loadMembers fetch 30-member pages until
 * targetPages is reached. The counters generation and requestSeq are bumped so that replies to
 * superseded requests are dropped. saveState and the four-argument constructor carry the section,
 * search text, page count and scroll position across recreation.
 */
package com.jalrino.talk.ui.management;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.cxim.activity.TeamManagerNewActivity;
import com.jalrino.talk.widget.ClearEditText;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Group-management panel: management actions, member filters, search and a paged member list.
 */
public final class ManagementView extends LinearLayout implements ManagementRepository.ChangeListener {
    /**
     * Receives the capability object after each loadGroup reply, or null when the request failed
     * or the account may not manage the group.
     */
    public interface GroupListener {
        void onGroupLoaded(JSONObject groupInfo);
    }

    private final Activity activity;
    private final String groupId;
    private final ManagementRepository repository;
    private final GroupListener listener;
    private final LinearLayout actionList;
    private final EditText searchInput;
    private final LinearLayout filterRow;
    private final TextView statusText;
    private final TextView loadMoreButton;
    private final LinearLayout header;
    private final RecyclerView recyclerView;
    private final String accountId;
    private final MemberAdapter adapter = new MemberAdapter();
    private final List<JSONObject> members = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, TextView> filterTabs = new LinkedHashMap<>();
    private JSONObject groupInfo;
    /**
     * Key of the selected filter tab, sent as the "list" value of member requests; loadGroup
     * resets it to "members" when that tab is hidden.
     */
    private String section = "members";
    /**
     * Member count reported by the last successful page reply.
     */
    private long total;
    /**
     * True while another page may exist; reloadMembers sets it so the first request is not
     * refused.
     */
    private boolean hasMore;
    /**
     * Set while a page request is in flight, so scroll events and taps don't start a second one.
     */
    private boolean loading;
    /**
     * loadedPages counts pages appended since the last reload; targetPages is how many to fetch
     * back-to-back before restoring scroll; requestSeq tags loadGroup calls so only the latest
     * reply is applied.
     */
    private int loadedPages, targetPages = 1, requestSeq;
    /**
     * Bumped on reload, on detach and on losing capabilities; page replies captured under an older
     * value are ignored.
     */
    private int generation;
    /**
     * Debounced reload scheduled by the search box, kept so the next keystroke or a detach can
     * cancel it.
     */
    private Runnable pendingSearch;
    /**
     * Layout-manager state to restore once targetPages pages are in, or null when there is nothing
     * to restore.
     */
    private Parcelable scrollState;

    public ManagementView(Activity activity, String groupId, GroupListener listener) {
        this(activity, groupId, listener, null);
    }

    /**
     * state is a Bundle written by saveState; it is applied only when it was saved under the same
     * account id.
     */
    public ManagementView(Activity activity, String groupId, GroupListener listener, Bundle state) {
        super(activity);
        this.activity = activity;
        this.groupId = groupId;
        this.listener = listener;
        repository = ManagementRepository.getOrCreate(activity);
        accountId = repository.getCurrentActor();
        setOrientation(VERTICAL);
        header = new LinearLayout(activity);
        header.setOrientation(VERTICAL);
        header.setPadding(ManagementViewHelper.dpToPx(activity, 20), ManagementViewHelper.dpToPx(activity, 16),
                ManagementViewHelper.dpToPx(activity, 20), 0);
        actionList = ManagementViewHelper.createCardLayout(activity);
        header.addView(actionList);
        TextView memberSection = ManagementHelper.createTextRow(activity, "成员");
        memberSection.setTextSize(13);
        memberSection.setTextColor(ContextCompat.getColor(activity, R.color.im_text_secondary));
        header.addView(memberSection);
        searchInput = new ClearEditText(activity);
        searchInput.setHint("搜索用户名或 Mina 号");
        searchInput.setSingleLine(true);
        searchInput.setTextSize(15);
        searchInput.setMinHeight(ManagementViewHelper.dpToPx(activity, 52));
        searchInput.setTextColor(ContextCompat.getColor(activity, R.color.im_text_primary));
        searchInput.setHintTextColor(ContextCompat.getColor(activity, R.color.im_text_secondary));
        searchInput.setBackgroundResource(R.drawable.im_input_background);
        searchInput.setPadding(ManagementViewHelper.dpToPx(activity, 16), 0, ManagementViewHelper.dpToPx(activity, 16), 0);
        header.addView(searchInput);
        HorizontalScrollView filters = new HorizontalScrollView(activity);
        filters.setHorizontalScrollBarEnabled(false);
        filterRow = new LinearLayout(activity);
        filterRow.setOrientation(HORIZONTAL);
        filters.addView(filterRow);
        header.addView(filters);

        // Tab keys double as the "list" request value and as filterTabs keys, in display order.
        final String[] sectionKeys = {"members", "admins", "muted", "banned"};
        String[] sectionLabels = {"全部", "管理员", "已禁言", "已封禁"};
        for (int index = 0; index < sectionKeys.length; index++) {
            final String key = sectionKeys[index];
            TextView tab = new TextView(activity);
            tab.setText(sectionLabels[index]);
            tab.setTextSize(13);
            tab.setGravity(Gravity.CENTER);
            tab.setMinHeight(ManagementViewHelper.dpToPx(activity, 48));
            tab.setPadding(ManagementViewHelper.dpToPx(activity, 14), ManagementViewHelper.dpToPx(activity, 8),
                    ManagementViewHelper.dpToPx(activity, 14), ManagementViewHelper.dpToPx(activity, 8));
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(0, ManagementViewHelper.dpToPx(activity, 12), ManagementViewHelper.dpToPx(activity, 8),
                    ManagementViewHelper.dpToPx(activity, 12));
            filterRow.addView(tab, params);
            filterTabs.put(key, tab);
            // Switching tabs starts over at one page with no scroll position to restore;
            // reloadMembers restyles the tabs.
            tab.setOnClickListener(ignored -> {
                section = key;
                targetPages = 1;
                scrollState = null;
                reloadMembers();
            });
        }

        statusText = ManagementHelper.createTextRow(activity, "正在加载成员…");
        statusText.setTextSize(12);
        statusText.setTextColor(ContextCompat.getColor(activity, R.color.im_text_secondary));
        statusText.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
        header.addView(statusText);
        loadMoreButton = ManagementHelper.createTextRow(activity, "加载更多成员");
        loadMoreButton.setGravity(Gravity.CENTER);
        loadMoreButton.setTextColor(ContextCompat.getColor(activity, R.color.im_primary));
        loadMoreButton.setMinHeight(ManagementViewHelper.dpToPx(activity, 48));
        // Without groupInfo the button retries the capability load; otherwise it fetches the next
        // page, or re-requests a page that failed.
        loadMoreButton.setOnClickListener(ignored -> {
            if (groupInfo == null) loadGroup();
            else loadMembers();
        });
        loadMoreButton.setVisibility(GONE);
        recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setClipToPadding(false);
        recyclerView.setPadding(ManagementViewHelper.dpToPx(activity, 20), 0, ManagementViewHelper.dpToPx(activity, 20),
                ManagementViewHelper.dpToPx(activity, 24));
        header.setPadding(0, ManagementViewHelper.dpToPx(activity, 16), 0, 0);
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);
        // Only the RecyclerView is added to this layout; header and loadMoreButton are handed to
        // the adapter as its first and last rows.
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        // Loads the next page while scrolling down near the end of the list.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView scroller, int x, int y) {
                // y > 0 limits this to downward scrolls. With 40 items it fires once position 35
                // is visible. loadMembers ignores the call while loading, when no pages remain or
                // before groupInfo exists.
                if (y > 0 && ((LinearLayoutManager) recyclerView.getLayoutManager())
                        .findLastVisibleItemPosition() >= adapter.getItemCount() - 5) loadMembers();
            }
        });
        // Pages are clamped to at least 1. The text is set before the TextWatcher is attached, so
        // restoring the search does not schedule a reload.
        if (state != null && accountId.equals(state.getString("managementActor"))) {
            section = state.getString("managementSection", "members");
            searchInput.setText(state.getString("managementSearch", ""));
            targetPages = Math.max(1, state.getInt("managementPages", 1));
            scrollState = state.getParcelable("managementScroll");
        }
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            // Each keystroke cancels the previous pending reload and schedules a new one 300 ms
            // later, so only a pause in typing reloads. The search also restarts from one page.
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (pendingSearch != null) handler.removeCallbacks(pendingSearch);
                targetPages = 1;
                scrollState = null;
                pendingSearch = () -> reloadMembers();
                handler.postDelayed(pendingSearch, 300);
            }
            @Override public void afterTextChanged(Editable s) {}
        });
    }

    /**
     * Registration and the first load happen here because canLoad refuses all work while detached.
     */
    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        repository.addChangeListener(this);
        loadGroup();
    }

    /**
     * Called for changes to any group. For this group it keeps as many pages as are loaded (at
     * least 1) and the current scroll position, then reloads, so the list returns to where the
     * user was.
     */
    @Override public void changed(String updatedGroupId) {
        if (groupId.equals(updatedGroupId)) {
            targetPages = Math.max(1, loadedPages);
            scrollState = recyclerView.getLayoutManager().onSaveInstanceState();
            loadGroup();
        }
    }

    /**
     * Bumping both counters makes any in-flight page or capability reply stale. The pending search
     * is cancelled and this group's repository priority is cleared before unregistering.
     */
    @Override protected void onDetachedFromWindow() {
        generation++;
        requestSeq++;
        if (pendingSearch != null) handler.removeCallbacks(pendingSearch);
        repository.clearPriority(groupId);
        repository.removeChangeListener(this);
        super.onDetachedFromWindow();
    }

    private boolean canLoad() {
        // Only while attached and while the activity still belongs to this account.
        return isAttachedToWindow() && ManagementHelper.isStillCurrent(activity, accountId);
    }

    /**
     * Fetches page loadedPages + 1 of the current section, with the trimmed search text and 30
     * members per page, and appends it to members. The reply is dropped if the view detached, the
     * account changed, a reload bumped generation or groupInfo was lost in the meantime.
     */
    private void loadMembers() {
        if (!canLoad() || groupInfo == null || loading || !hasMore) return;
        loading = true;
        loadMoreButton.setEnabled(false);
        statusText.setText(loadedPages == 0 ? "正在加载成员…" : "正在加载更多成员…");
        // Captured so that a reply arriving after a reload can be recognised and ignored.
        final int requestGeneration = generation;
        final int page = loadedPages + 1;
        try {
            repository.runGroupAction("members",
                    ManagementRepository.singleJson("gid", groupId).put("list", section)
                            .put("q", searchInput.getText().toString().trim())
                            .put("page", page).put("pageSize", 30), (data, error) -> {
                if (!canLoad() || requestGeneration != generation || groupInfo == null) return;
                loading = false; loadMoreButton.setEnabled(true);
                // On failure the loaded rows are kept and the footer becomes a retry button;
                // loadedPages is unchanged, so a retry asks for the same page.
                if (error != null || data == null) {
                    statusText.setText(error == null ? "成员加载失败" : error);
                    loadMoreButton.setText("重试加载");
                    loadMoreButton.setVisibility(VISIBLE);
                    return;
                }
                JSONArray items = data.optJSONArray("items");
                total = data.optLong("total");
                loadedPages = page;
                if (items != null) for (int index = 0; index < items.length(); index++) {
                    JSONObject item = items.optJSONObject(index);
                    if (item == null) continue;
                    ManagementHelper.getMemberActions(groupInfo, accountId, item).isEmpty();
                    members.add(item);
                }
                // Paging continues while fewer than total members have been requested and the last
                // page was non-empty. For example, with a total of 75, after page 2 the check is
                // 60 < 75, so page 3 follows; after it, 90 >= 75 ends paging.
                hasMore = loadedPages * 30L < total && items != null && items.length() > 0;
                // A zero total shows the empty message or the no-match message, depending on
                // whether the search box has text.
                statusText.setText(total == 0 ? (searchInput.getText().length() == 0 ? "暂无成员" : "没有匹配的成员")
                        : "共 " + total + " 位成员 · 长按成员进行管理");
                loadMoreButton.setText("加载更多成员");
                loadMoreButton.setVisibility(hasMore ? VISIBLE : GONE);
                adapter.notifyDataSetChanged();
                // Chains requests until targetPages pages are in, so restored state and change
                // refreshes refetch the same depth; only then is the saved scroll position
                // applied, once.
                if (loadedPages < targetPages && hasMore) loadMembers();
                else if (scrollState != null) {
                    recyclerView.getLayoutManager().onRestoreInstanceState(scrollState);
                    scrollState = null;
                }
            });
        } catch (JSONException ignored) {
            loading = false;
            statusText.setText("成员请求无效，请重试");
        }
    }

    /**
     * Discards the list and starts again at page 1. Bumping generation voids replies still in
     * flight, and clearing loading lets the new request go out at once. Also marks the current
     * section's tab as selected.
     */
    private void reloadMembers() {
        generation++;
        loading = false;
        loadedPages = 0;
        hasMore = true;
        members.clear();
        adapter.notifyDataSetChanged();
        for (Map.Entry<String, TextView> entry : filterTabs.entrySet()) {
            boolean selected = entry.getKey().equals(section);
            TextView tab = entry.getValue();
            tab.setSelected(selected);
            tab.setBackgroundResource(R.drawable.im_management_filter);
            tab.setTextColor(ContextCompat.getColor(activity,
                    selected ? R.color.im_primary : R.color.im_text_secondary));
        }
        loadMembers();
    }

    /**
     * Requests the group capabilities, and requestSeq makes sure only the reply to the latest call
     * is applied. An error, a null info or an account without manager rights clears everything and
     * leaves a reload button. Otherwise it rebuilds the action cards, shows or hides the muted and
     * banned tabs, and reloads the members.
     */
    public void loadGroup() {
        if (!canLoad()) return;
        int requestId = ++requestSeq;
        repository.fetchGroupCapabilities(groupId, (info, error) -> {
            if (!canLoad() || requestId != requestSeq) return;
            if (error != null || info == null || !ManagementHelper.isManager(info)) {
                generation++;
                loading = false;
                hasMore = false;
                loadedPages = 0;
                groupInfo = null;
                loadMoreButton.setEnabled(true);
                listener.onGroupLoaded(null);
                actionList.removeAllViews();
                members.clear();
                adapter.notifyDataSetChanged();
                statusText.setText(error == null ? "当前账号没有可用的管理权限" : error);
                loadMoreButton.setText("重新加载");
                loadMoreButton.setVisibility(VISIBLE);
                return;
            }
            // Must be set before reloadMembers, because loadMembers returns early without
            // groupInfo.
            groupInfo = info;
            listener.onGroupLoaded(info);
            // Cards are rebuilt from scratch on every reply, so repeated change callbacks don't
            // duplicate them.
            actionList.removeAllViews();
            // Each card is added only when the flags, role and permissions in info allow it; role
            // 2 alone unlocks the send-permission and transfer cards.
            if (GroupSettings.canManageSettings(info.optBoolean("enabled"), info.optInt("role", -1),
                    ManagementHelper.getPermissions(info))) ManagementViewHelper.addActionItem(activity, actionList, "加入与发言",
                        "审批、邀请与成员保护", R.drawable.ic_im_settings, false, () -> TeamManagerNewActivity.startSettingsAction(
                    activity, groupId, activity.getIntent().getBooleanExtra("isTribe", false)));
            if (info.optBoolean("phaseTwoEnabled") && info.optInt("role") == 2) ManagementViewHelper.addActionItem(activity, actionList, "发送权限",
                    "媒体发送与慢速模式", R.drawable.ic_im_settings, false,
                    () -> ManagementPermissionsActivity.start(activity, groupId, null, "group"));
            if (info.optBoolean("phaseTwoEnabled") && ManagementHelper.canManageMessages(info)) ManagementViewHelper.addActionItem(activity, actionList, "消息清理",
                    "按成员或时间范围处理", R.drawable.ic_im_settings, false, () -> showMemberSheet(info));
            if (info.optBoolean("spamReportsEnabled") && ManagementHelper.canAccessReports(info)) ManagementViewHelper.addActionItem(activity, actionList,
                    "举报处理" + (info.optLong("pendingReportCount") > 0
                            ? " · " + info.optLong("pendingReportCount") + " 条待处理" : ""),
                    "审核群成员举报的垃圾消息", R.drawable.ic_im_settings, false,
                    () -> ReportDialogs.showReportList(activity, groupId, this::canLoad));
            // The transfer card clicks a button of the hosting activity; its label depends on that
            // activity's isTribe extra.
            if (info.optInt("role") == 2) ManagementViewHelper.addActionItem(activity, actionList,
                    activity.getIntent().getBooleanExtra("isTribe", false) ? "部落主转让" : "群主转让", "",
                    R.drawable.ic_im_user_profile_legacy, false, () -> activity.findViewById(R.id.btn_manager_assignment).performClick());
            java.util.List<String> permissions = ManagementHelper.getPermissions(info);
            // The muted tab shows for role 2, for a "mute" permission, or for a system admin
            // holding the system "mute" permission; the banned tab needs role 2 or "ban".
            filterTabs.get("muted").setVisibility(info.optInt("role") == 2 || permissions.contains("mute")
                    || (info.optBoolean("isSystemAdmin") && ManagementHelper.getSystemPermissions(info)
                    .contains("mute")) ? VISIBLE : GONE);
            filterTabs.get("banned").setVisibility(info.optInt("role") == 2 || permissions.contains("ban")
                    ? VISIBLE : GONE);
            // Falls back to the all-members tab when the selected or restored section is hidden,
            // so no request is sent for a list this account cannot see.
            if (!filterTabs.containsKey(section) || filterTabs.get(section).getVisibility() != VISIBLE)
                section = "members";
            reloadMembers();
        });
    }

    /**
     * Opens a scrollable bottom sheet whose content GroupCleanupDialogs fills for this group.
     */
    private void showMemberSheet(JSONObject managedGroup) {
        BottomSheetDialog sheet = new BottomSheetDialog(activity);
        ScrollView scroll = new ScrollView(activity);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(VERTICAL);
        content.setPadding(ManagementViewHelper.dpToPx(activity, 20), ManagementViewHelper.dpToPx(activity, 12),
                ManagementViewHelper.dpToPx(activity, 20), ManagementViewHelper.dpToPx(activity, 24));
        content.setBackgroundColor(ContextCompat.getColor(activity, R.color.im_surface));
        scroll.addView(content);
        sheet.setContentView(scroll);
        GroupCleanupDialogs.addCleanupSection(activity, groupId, managedGroup, content);
        sheet.show();
    }

    /**
     * Writes the keys the four-argument constructor reads. Pages is at least 1, so a restore
     * always fetches one page, and the account id lets another account's state be ignored.
     */
    public void saveState(Bundle state) {
        state.putString("managementActor", accountId);
        state.putString("managementSection", section);
        state.putString("managementSearch", searchInput.getText().toString());
        state.putInt("managementPages", Math.max(1, loadedPages));
        state.putParcelable("managementScroll", recyclerView.getLayoutManager().onSaveInstanceState());
    }

    /**
     * Position 0 is the header, the last position is the load-more row, and members sit in between
     * at position - 1. With 3 members getItemCount is 5 and the view types run 0, 1, 1, 1, 2.
     */
    private final class MemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override public int getItemCount() { return members.size() + 2; }
        @Override public int getItemViewType(int position) {
            if (position == 0) return 0;
            if (position == getItemCount() - 1) return 2;
            return 1;
        }

        @Override public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The header and footer are fixed views with nothing to bind.
            if (getItemViewType(position) != 1) return;
            JSONObject member = members.get(position - 1);
            // putGroupExtras gets the viewer's role, or null while groupInfo has no role.
            ManagementViewHelper.putGroupExtras(member, groupId,
                    groupInfo != null && groupInfo.has("role") ? Integer.valueOf(groupInfo.optInt("role", -1)) : null);
            // A member for whom this account has no actions is bound as not managed; the callback
            // opens the member sheet for the current section.
            boolean managed = groupInfo != null
                    && !ManagementHelper.getMemberActions(groupInfo, accountId, member).isEmpty();
            ManagementViewHelper.bindMemberView(activity, holder.itemView, member,
                    ManagementHelper.getServerTimeMillis(groupInfo), () -> ManagementHelper.showMemberSheet(
                    activity, groupId, member.optString("uid"), section), !managed);
        }

        /**
         * The header and footer are single View instances, so they are detached from any earlier
         * parent before reuse; a view with a parent cannot be added to another holder.
         */
        @NonNull @Override public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view;
            if (viewType == 0) view = header;
            else if (viewType == 2) view = loadMoreButton;
            else view = LayoutInflater.from(activity).inflate(R.layout.item_management_member, parent, false);
            if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(view) {};
        }
    }

}
