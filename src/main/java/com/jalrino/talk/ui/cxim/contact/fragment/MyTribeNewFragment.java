/*
 * Shows the signed-in account's tribe groups as a letter-grouped list and reloads it each time the
 * fragment becomes visible. initData asks GroupListService for groups, and each batch that arrives
 * goes through acceptGroupList and setData to a single-thread worker. There buildData filters the
 * groups, resolves roles from the account database and sorts them, then swaps the result into
 * allGroups on the UI thread. The directoryGeneration and groupRequest counters are captured at
 * every hop, so results from an older view or a superseded request are dropped. Bans and role
 * changes from ManagementRepository patch the list in place, and a status line explains an empty
 * list.
 */
package com.jalrino.talk.ui.cxim.contact.fragment;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;

import com.selbelia.mpImSdk.DataBase.Entities.GroupMemberDb;
import com.selbelia.mpImSdk.DataBase.ImDataBase;
import com.selbelia.mpImSdk.ImNet.entity.GroupInfo;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.jalrino.talk.R;
import com.jalrino.talk.app.AppApplication;
import com.jalrino.talk.base.BaseFragment;
import com.jalrino.talk.ui.chat.AccountDbQueries;
import com.jalrino.talk.ui.chat.ContactLetterComparator;
import com.jalrino.talk.ui.chat.GroupIdentitySync;
import com.jalrino.talk.ui.chat.ImDbConnections;
import com.jalrino.talk.ui.chat.TribeHomeActivity;
import com.jalrino.talk.ui.cxim.contact.adapter.ContactListAdapter;
import com.jalrino.talk.ui.cxim.contact.entity.ContactEntity;
import com.jalrino.talk.ui.cxim.h2.group.KeyedCache;
import com.jalrino.talk.ui.cxim.h2.group.GroupDirectory;
import com.jalrino.talk.ui.cxim.h2.group.RoleResolver;
import com.jalrino.talk.ui.account.UserSession;
import com.jalrino.talk.ui.management.ManagementRepository;
import com.jalrino.talk.ui.tribe.TribeInfoFetcher;
import com.jalrino.talk.utils.BaseUtil;
import com.netease.nim.uikit.cache.TeamDataCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class MyTribeNewFragment extends BaseFragment {
    @BindView(R.id.expandableListView)
    ListView expandableListView;

    /**
     * Backing list shared by reference with ContactListAdapter, so each change here must be
     * followed by notifyDataSetChanged for the rows to update.
     */
    private final List<ContactEntity> allGroups = new ArrayList<>();
    private volatile boolean isLoading = false;
    private ContactListAdapter adapter;
    private ContactLetterComparator mPinyinComparator;
    private final Handler directoryUi = new Handler(Looper.getMainLooper());
    private TextView directoryStatus;
    private ManagementRepository management;
    private ExecutorService directoryWorker;
    private GroupIdentitySync groupIdentities;
    /**
     * Bumped when a view is created or destroyed, while groupRequest is bumped per load; both are
     * volatile because buildData reads them on the worker thread.
     */
    private volatile int directoryGeneration;
    private volatile int groupRequest;
    private String directoryAccount;
    private String requestToken;
    /**
     * Cancel handle returned by loadGroups; it is run before a new load starts and when the view
     * is destroyed.
     */
    private Runnable cancelDirectory;
    private String loadError;
    private int retryCount;
    /**
     * Stops onResume and setUserVisibleHint from both posting refreshVisibleDirectory when they
     * fire together.
     */
    private boolean directoryRefreshPosted;
    private List<GroupInfo> latestGroupList;
    /**
     * Runs after a delay, so visibility is checked again before reloading.
     */
    private final Runnable retryDirectory = () -> {
        if (isDirectoryVisible()) initData();
    };
    private final Runnable refreshVisibleDirectory = () -> {
        directoryRefreshPosted = false;
        if (isDirectoryVisible()) initData();
    };

    /**
     * A banned group is removed; otherwise a known role (zero or more) is copied onto matching
     * rows, and the list is redrawn only if something actually changed.
     */
    private final ManagementRepository.ChangeListener membershipListener = groupId -> {
        if (!isAdded() || getView() == null || adapter == null || management == null) return;
        boolean d = false;
        if (management.isBanned(groupId)) d = allGroups.removeIf(x -> TextUtils.equals(groupId, x.getFriend_uid()));
        else { Integer r = management.getRole(groupId); if (r != null && r >= 0) for (ContactEntity g : allGroups) if (TextUtils.equals(groupId, g.getFriend_uid()) && g.getGroupRole() != r) { g.setGroupRole(r); d = true; } }
        if (d) { adapter.notifyDataSetChanged(); updateDirectoryStatus(); }
    };

    @Override
    public void initPresenter() {
    }

    private void initListener() {
        expandableListView.setOnItemClickListener((parent, view, position, id) -> {
            ContactEntity x = adapter.getItem(position);
            if (x == null) return;
            // The group may have been banned since the last rebuild, so the row is dropped instead
            // of opening the tribe.
            if (management != null && management.isBanned(x.getFriend_uid())) { allGroups.remove(x); adapter.notifyDataSetChanged(); updateDirectoryStatus(); return; }
            TribeHomeActivity.startAction(getActivity(), x.getFriend_uid(), true);
        });
    }

    @Override
    protected void initView() {
        // Invalidates any callback still holding the previous view's generation.
        directoryGeneration++;
        String account = ChatManager.Instance().getUserId();
        // The old rows are kept only when the account is unchanged, so they stay on screen while a
        // reload runs.
        if (!TextUtils.equals(directoryAccount, account)) allGroups.clear();
        directoryAccount = account;
        directoryStatus = rootView.findViewById(R.id.contact_directory_status);
        // A manual tap restores the full automatic-retry budget.
        directoryStatus.setOnClickListener(v -> { retryCount = 0; initData(); });
        loadError = null;
        updateDirectoryStatus();
        // A fresh worker per view, because onDestroyView shuts the previous one down.
        directoryWorker = Executors.newSingleThreadExecutor();
        mPinyinComparator = new ContactLetterComparator();
        groupIdentities = new GroupIdentitySync(id -> {
            if (isAdded() && getView() != null && adapter != null) adapter.notifyDataSetChanged();
        });
        adapter = new ContactListAdapter(allGroups, true, groupIdentities);
        expandableListView.setAdapter(adapter);
        management = ManagementRepository.getOrCreate(requireContext());
        management.addChangeListener(membershipListener); initListener();
    }

    public void initData() {
        if (!isDirectoryVisible() || adapter == null) {
            recordDirectoryEvent("tribe.directory.skipped");
            return;
        }
        directoryUi.removeCallbacks(refreshVisibleDirectory);
        directoryRefreshPosted = false;
        String account = ChatManager.Instance().getUserId();
        String token = UserSession.getImTokenRaw();
        // A repeat call while a load for the same account and token is still running is ignored; a
        // changed token starts a new load.
        if (isLoading && TextUtils.equals(directoryAccount, account) && TextUtils.equals(requestToken, token)) return;
        requestToken = token;
        if (!TextUtils.equals(directoryAccount, account)) {
            allGroups.clear();
            adapter.notifyDataSetChanged();
            directoryAccount = account;
        }
        directoryUi.removeCallbacks(retryDirectory);
        int requestId = ++groupRequest;
        int generation = directoryGeneration;
        isLoading = true;
        loadError = null;
        updateDirectoryStatus();
        // The previous load is cancelled before the new one starts, so only one request is in
        // flight.
        Runnable c = cancelDirectory; if (c != null) c.run();
        recordDirectoryEvent("tribe.directory.load");
        cancelDirectory = GroupDirectory.getInstance().subscribe(new KeyedCache.Callback2<GroupInfo>() {
            // A callback counts only if the view is alive, neither counter has moved since this
            // load began, and the same account is still signed in.
            private boolean isCurrent() {
                return isAdded() && getView() != null
                        && generation == directoryGeneration
                        && requestId == groupRequest
                        && TextUtils.equals(account, ChatManager.Instance().getUserId());
            }

            @Override
            public void data(List<GroupInfo> data, boolean complete) {
                if (!isCurrent()) return;
                // Data can arrive in several batches; only the complete one ends the loading state
                // and resets the retry count.
                if (complete) {
                    isLoading = false;
                    retryCount = 0;
                }
                acceptGroupList(data, account);
            }

            @Override
            public void failure(String reason) {
                if (!isCurrent()) return;
                isLoading = false;
                loadError = reason;
                updateDirectoryStatus();
                // Automatic retries happen only while nothing is shown: the first failure sets
                // retryCount to 1 and retries after 1000 ms, the second sets it to 2 and retries
                // after 3000 ms, and a third failure stays on the error text.
                if (allGroups.isEmpty() && retryCount < 2 && isDirectoryVisible()) {
                    directoryUi.postDelayed(retryDirectory, ++retryCount == 1 ? 1_000 : 3_000);
                }
            }
        });
    }

    private void acceptGroupList(List<GroupInfo> data, String account) {
        // The newest list is recorded so that buildData and the capability callbacks below can
        // discard work for a batch that a later one has replaced, compared by identity.
        latestGroupList = data;
        setData(data, account);
        if (management == null || data == null) return;
        for (GroupInfo group : data) {
            if (group != null && management.isBanned(group.getGroup_id())) {
                // Once a banned group's capabilities load without error and this list is still the
                // newest, the same list is rebuilt so the filter reads the repository's state
                // again.
                management.fetchGroupCapabilities(group.getGroup_id(), (ignored, error) -> {
                    if (error == null && latestGroupList == data && isAdded() && getView() != null)
                        setData(data, account);
                });
            }
        }
    }

    private void setData(List<GroupInfo> data, String account) {
        // After onDestroyView the worker is null or shut down, and no rebuild is queued.
        if (directoryWorker == null || directoryWorker.isShutdown()) return;
        int generation = directoryGeneration;
        int request = groupRequest;
        // Role changes made after this moment override the roles resolved from the database.
        long startedAt = SystemClock.elapsedRealtime();
        try {
            directoryWorker.execute(() -> {
                try {
                    buildData(data, account, generation, request, startedAt);
                } catch (RuntimeException e) {
                    recordDirectoryEvent("directory.models failed: " + e.getClass().getSimpleName());
                    directoryUi.post(() -> {
                        if (isAdded() && getView() != null && generation == directoryGeneration && request == groupRequest) {
                            isLoading = false;
                            loadError = "列表整理失败，点击重试";
                            updateDirectoryStatus();
                        }
                    });
                }
            });
        } catch (RejectedExecutionException unavailable) {
            // Worker already shut down; the view is going away.
        }
    }

    private void buildData(List<GroupInfo> data, String account, int generation, int request,
                           long startedAt) {
        // Stale work is dropped before any database access.
        if (generation != directoryGeneration || request != groupRequest) return;
        // The account changed mid-flight: loading is cleared and a new load starts on the UI
        // thread, but only if someone is still signed in.
        if (!TextUtils.equals(account, ChatManager.Instance().getUserId())) {
            Activity currentActivity = getActivity();
            if (currentActivity != null) currentActivity.runOnUiThread(() -> {
                if (generation == directoryGeneration && request == groupRequest && isAdded()
                        && getView() != null) {
                    isLoading = false;
                    if (!TextUtils.isEmpty(ChatManager.Instance().getUserId())) initData();
                }
            });
            return;
        }
        ImDataBase database = ImDbConnections.openDatabase(AppApplication.getInstance());
        // The shared database must belong to this account, named "<account>_db"; otherwise roles
        // are resolved without member rows.
        if (database != null && !(account + "_db").equals(
                database.getOpenHelper().getDatabaseName())) {
            database = null;
        }

        List<String> ids = new ArrayList<>();
        List<GroupInfo> active = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        // A group is kept only if it is non-null, has an id, is not banned, has status 0 or 1 and
        // is a tribe by its remote extension; seen.add rejects any later entry with an id already
        // taken.
        if (data != null) for (GroupInfo g : data) if (g != null && !TextUtils.isEmpty(g.getGroup_id()) && (management == null || !management.isBanned(g.getGroup_id())) && (g.getStatus() == 0 || g.getStatus() == 1) && TeamDataCache.getInstance().isTribe(g.getRemoteExt()) && seen.add(g.getGroup_id())) { active.add(g); ids.add(g.getGroup_id()); }
        Map<String, GroupMemberDb> rows = Collections.emptyMap();
        // A failed member lookup is not fatal; roles are then resolved from the group data alone.
        if (database != null) try { rows = AccountDbQueries.loadGroupMembers(database, account, ids); } catch (RuntimeException ignored) { recordDirectoryEvent("Member roles unavailable: " + ignored.getClass().getSimpleName()); }
        List<ContactEntity> rebuilt = new ArrayList<>();
        // Keyed by object identity, so each entity keeps its own pinyin key whatever
        // ContactEntity's equals does.
        Map<ContactEntity, String> collatorKeys = new IdentityHashMap<>();
        for (GroupInfo g : active) {
            ContactEntity x = new ContactEntity(); x.setExtra(g.getRemoteExt());
            GroupMemberDb member = rows.get(g.getGroup_id());
            // GroupRoleResolver returning -2 drops the group from the list entirely.
            int role = RoleResolver.resolveRole(g.getGroup_id(), account, g.getOwner(), g.getMyrole(), member, null); if (role == -2) continue; x.setGroupRole(role); x.setAvatar(g.getPortrait());
            String name = TextUtils.isEmpty(g.getName()) ? "部落" : g.getName(); x.setAlias(name); x.setDisplay_name(name); x.setStatus(g.getStatus()); x.setFriend_uid(g.getGroup_id()); x.setType(1);
            // The section letter is the first pinyin character uppercased: "zhang" gives "Z", "@x"
            // keeps "@", and a digit or empty pinyin gives "#".
            String py = BaseUtil.getPinyin(name); collatorKeys.put(x, py); String k = TextUtils.isEmpty(py) ? "#" : py.substring(0, 1).toUpperCase(Locale.ROOT); x.setLetters(k.matches("[A-Z]") || "@".equals(k) ? k : "#"); rebuilt.add(x);
        }
        // Ordered by the letter comparator first, with ties broken by the full pinyin ignoring
        // case; a missing key compares as the text "null".
        Collections.sort(rebuilt, (left, right) -> {
            int grouped = mPinyinComparator.compare(left, right);
            if (grouped != 0) return grouped;
            return String.valueOf(collatorKeys.get(left))
                    .compareToIgnoreCase(String.valueOf(collatorKeys.get(right)));
        });
        Activity finishActivity = getActivity();
        // Without an activity there is no UI thread to post to, so only the loading flag is
        // cleared, and only for the current generation.
        if (finishActivity == null) {
            if (generation == directoryGeneration) isLoading = false;
            return;
        }
        finishActivity.runOnUiThread(() -> {
            // State may have changed during the build, so every check is repeated; a list replaced
            // by a later batch is discarded here.
            if (!isAdded() || getView() == null || generation != directoryGeneration
                    || request != groupRequest || latestGroupList != data
                    || !TextUtils.equals(account, ChatManager.Instance().getUserId())) return;
            // Role updates recorded by the repository since startedAt override the
            // database-resolved role.
            for (ContactEntity contact : rebuilt) {
                Integer updated = management == null ? null : management.getRoleSince(
                        contact.getFriend_uid(), startedAt);
                if (updated != null && updated >= 0) contact.setGroupRole(updated);
            }
            allGroups.clear();
            // Filtered again because a group can be banned while the build runs.
            for (ContactEntity contact : rebuilt) if (management == null || !management.isBanned(contact.getFriend_uid())) allGroups.add(contact);
            List<String> liveIds = new ArrayList<>();
            for (ContactEntity contact : allGroups) liveIds.add(contact.getFriend_uid());
            // Identity sync is limited to the groups actually shown.
            if (groupIdentities != null) groupIdentities.updateGroupIds(liveIds);
            for (ContactEntity contact : allGroups) { TribeInfoFetcher.prefetchTribe(contact.getFriend_uid()); }
            adapter.notifyDataSetChanged(); updateDirectoryStatus();
        });
    }

    private void recordDirectoryEvent(String event) {
    }

    @Override
    public void onDestroyView() {
        // Bumping both counters makes every pending callback and worker result fail its checks,
        // and all posted retries and refreshes are cleared.
        directoryGeneration++; groupRequest++; isLoading = false; directoryRefreshPosted = false; directoryUi.removeCallbacksAndMessages(null);
        Runnable c = cancelDirectory; if (c != null) { c.run(); cancelDirectory = null; } directoryStatus = null;
        // Pending builds are abandoned, and setData stops queueing once the worker is null.
        if (directoryWorker != null) { directoryWorker.shutdownNow(); directoryWorker = null; }
        if (management != null) { management.removeChangeListener(membershipListener); management = null; latestGroupList = null; }
        if (groupIdentities != null) { groupIdentities.release(); groupIdentities = null; }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        directoryUi.removeCallbacks(refreshVisibleDirectory);
        directoryRefreshPosted = false;
        directoryUi.removeCallbacks(retryDirectory);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        scheduleVisibleDirectoryRefresh();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Read before super changes it, so only a hidden-to-visible transition triggers a refresh.
        boolean wasVisible = getUserVisibleHint();
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && !wasVisible) scheduleVisibleDirectoryRefresh();
        // Leaving view cancels pending refreshes and retries so they cannot load while hidden.
        if (!isVisibleToUser) {
            directoryUi.removeCallbacks(refreshVisibleDirectory);
            directoryRefreshPosted = false;
            directoryUi.removeCallbacks(retryDirectory);
        }
    }

    /**
     * Visible means resumed with a view, and no fragment up the parent chain hidden or carrying a
     * false user-visible hint.
     */
    private boolean isDirectoryVisible() {
        if (!isAdded() || getView() == null || !isResumed()) return false;
        for (Fragment current = this; current != null; current = current.getParentFragment()) {
            if (current.isHidden() || !current.getUserVisibleHint()) return false;
        }
        return true;
    }

    private void scheduleVisibleDirectoryRefresh() {
        if (!isDirectoryVisible() || directoryRefreshPosted) return;
        directoryRefreshPosted = true;
        // Each new appearance restores the automatic-retry budget.
        retryCount = 0;
        directoryUi.post(refreshVisibleDirectory);
    }

    /**
     * The status line appears only when the list is empty; its text is loading first, then the
     * error, then the empty message, and it can be tapped to retry only when idle with an error.
     */
    private void updateDirectoryStatus() {
        if (directoryStatus == null) return;
        boolean empty = allGroups.isEmpty();
        directoryStatus.setVisibility(empty ? View.VISIBLE : View.GONE);
        if (empty) {
            directoryStatus.setText(isLoading ? "正在同步部落…" :
                    (loadError == null ? "暂无部落" : loadError));
        }
        directoryStatus.setEnabled(!isLoading && loadError != null);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_my_tribe;
    }
}
