/*
 * Shows the signed-in user's group chats as a letter-sectioned list and opens a conversation when
 * a row is tapped. initData subscribes to GroupDirectory, and each delivered list goes through
 * acceptGroupList and setData to a single background worker. There buildData filters the groups,
 * resolves roles and sorts them, then posts the result to the main thread to replace allGroups.
 * Every callback captures directoryGeneration (bumped when the view is created or destroyed) and
 * groupRequest (bumped per load) and compares them again before touching state, so results from an
 * old view or a superseded load are dropped.
 */
package com.netease.nim.uikit.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import com.selbelia.mpImSdk.DataBase.Entities.ConversationBean;
import com.selbelia.mpImSdk.DataBase.Entities.GroupMemberDb;
import com.selbelia.mpImSdk.DataBase.ImDataBase;
import com.selbelia.mpImSdk.ImNet.entity.GroupInfo;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.jalrino.talk.app.AppApplication;
import com.jalrino.talk.base.BaseFragment;
import com.jalrino.talk.ui.cxim.ImHelper;
import com.jalrino.talk.ui.cxim.contact.adapter.ContactSectionAdapter;
import com.jalrino.talk.ui.cxim.contact.entity.ContactEntity;
import com.jalrino.talk.ui.cxim.conversation.activity.ConversationActivity;
import com.jalrino.talk.ui.cxim.ContactLetterComparator;
import com.jalrino.talk.ui.cxim.h2.group.KeyedCache;
import com.jalrino.talk.ui.cxim.h2.group.RoleResolver;
import com.jalrino.talk.ui.cxim.h2.group.GroupDirectory;
import com.jalrino.talk.ui.api.UserPrefs;
import com.jalrino.talk.ui.management.ManagementRepository;
import com.jalrino.talk.utils.BaseUtil;
import com.netease.nim.uikit.cache.TeamDataCache;

import im.mina.chat.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class MyTeamNewFragment extends BaseFragment {


    @BindView(R.id.expandableListView)
    ListView expandableListView;
    /**
     * Backing list handed to the adapter; buildData replaces its contents on the main thread
     * rather than the adapter getting a new list.
     */
    private final List<ContactEntity> allGroups = new ArrayList<>();
    private ContactLetterComparator mPinyinComparator;
    private ContactSectionAdapter adapter;
    /**
     * Volatile because buildData can clear it from the worker thread while the main thread reads
     * it.
     */
    private volatile boolean isLoading = false;
    private final Handler directoryUi = new Handler(Looper.getMainLooper());
    private ExecutorService directoryWorker;
    private TextView directoryStatus;
    private Runnable cancelDirectory;
    /**
     * Incremented in initView and onDestroyView; a captured copy that no longer matches marks work
     * from an earlier view as stale.
     */
    private volatile int directoryGeneration;
    /**
     * Incremented per initData call and in onDestroyView; a captured copy that no longer matches
     * marks work from a superseded load as stale.
     */
    private volatile int groupRequest;
    /**
     * Compared by identity, not content, to tell whether a built or refreshed list is still the
     * newest delivery.
     */
    private List<com.selbelia.mpImSdk.ImNet.entity.GroupInfo> latestGroupList;
    private ManagementRepository management;
    /**
     * Counts automatic retries after a failure; failure() stops scheduling them once it reaches 2.
     */
    private int retryCount;
    private String directoryAccount;
    private String requestToken;
    private String loadError;
    /**
     * Skips the reload if the view is gone or the tab is hidden by the time the delayed retry
     * runs.
     */
    private final Runnable retryDirectory = () -> {
        if (!isAdded() || getView() == null || !getUserVisibleHint()) return;
        initData();
    };

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_my_tribe;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    protected void initView() {
        // Makes callbacks captured by a previous view of this fragment fail their generation
        // checks.
        directoryGeneration++;
        String account = ChatManager.Instance().getUserId();
        // Rows survive a view rebuild only for the same account, so another account's groups are
        // never shown.
        if (!TextUtils.equals(directoryAccount, account)) allGroups.clear();
        directoryAccount = account;
        directoryStatus = rootView.findViewById(R.id.contact_directory_status);
        // A manual tap resets the counter so it earns a fresh round of automatic retries; the view
        // is clickable only while an error is showing.
        directoryStatus.setOnClickListener(v -> {
            retryCount = 0;
            initData();
        });
        loadError = null;
        updateDirectoryStatus();
        // Created per view because onDestroyView shuts the previous one down.
        directoryWorker = Executors.newSingleThreadExecutor();
        mPinyinComparator = new ContactLetterComparator();
        adapter = new ContactSectionAdapter(allGroups, false);
        expandableListView.setAdapter(adapter);
        management = ManagementRepository.getOrCreate(requireContext());
        management.addChangeListener(membershipListener);
        initListener();
    }

    private void initListener() {
        expandableListView.setOnItemClickListener((parent, view, position, id) -> {
            ContactEntity entity = adapter.getItem(position);
            if (entity == null) return;
            // A group banned since the list was built is dropped from the list instead of being
            // opened.
            if (management != null && management.isBanned(entity.getFriend_uid())) {
                allGroups.remove(entity);
                adapter.notifyDataSetChanged();
                updateDirectoryStatus();
                return;
            }
            Intent intent = new Intent(getActivity(), ConversationActivity.class);
            ConversationBean conversation = ChatManager.Instance().getConversation(entity.getFriend_uid());
            if (conversation != null) {
                intent.putExtra("fromTargetMid", conversation.getLastMid());
            }
            intent.putExtra("target", entity.getFriend_uid());
            intent.putExtra("convType", 1);
            intent.putExtra("nickName", entity.getAlias());
            startActivity(intent);
        });
    }

    public void initData() {
        if (!isAdded() || getView() == null || adapter == null) return;
        String account = ChatManager.Instance().getUserId();
        String token = UserPrefs.getToken();
        // Skips duplicate loads for the same account and token; a changed account or token starts
        // a new load even while one is running.
        if (isLoading && TextUtils.equals(directoryAccount, account) && TextUtils.equals(requestToken, token)) return;
        requestToken = token;
        if (!TextUtils.equals(directoryAccount, account)) {
            allGroups.clear();
            adapter.notifyDataSetChanged();
            directoryAccount = account;
        }
        // Cancels any pending automatic retry so it cannot fire on top of this load.
        directoryUi.removeCallbacks(retryDirectory);
        final int request = ++groupRequest;
        final int generation = directoryGeneration;
        isLoading = true;
        loadError = null;
        updateDirectoryStatus();
        // Ends the previous subscription before replacing it, so only one is live at a time.
        if (cancelDirectory != null) cancelDirectory.run();
        cancelDirectory = GroupDirectory.getInstance().subscribe(new KeyedCache.Callback2<com.selbelia.mpImSdk.ImNet.entity.GroupInfo>() {
            private boolean valid() {
                return isAdded() && getView() != null
                        && generation == directoryGeneration
                        && request == groupRequest
                        && TextUtils.equals(account, ChatManager.Instance().getUserId());
            }

            @Override
            public void data(List<com.selbelia.mpImSdk.ImNet.entity.GroupInfo> groups, boolean complete) {
                if (!valid()) return;
                // Only a complete delivery ends loading; partial deliveries are still rendered
                // while loading stays true.
                if (complete) {
                    isLoading = false;
                    retryCount = 0;
                }
                acceptGroupList(groups, account);
            }

            @Override
            public void failure(String reason) {
                if (!valid()) return;
                isLoading = false;
                loadError = reason;
                updateDirectoryStatus();
                // Retries only when nothing is on screen and the tab is visible. Trace: first
                // failure makes retryCount 1 and waits 1000 ms, second makes it 2 and waits 3000
                // ms, third finds retryCount 2 and schedules nothing.
                if (allGroups.isEmpty() && retryCount < 2 && getUserVisibleHint()) {
                    directoryUi.postDelayed(retryDirectory, ++retryCount == 1 ? 1000L : 3000L);
                }
            }
        });
    }

    private void acceptGroupList(List<com.selbelia.mpImSdk.ImNet.entity.GroupInfo> items, String accountSnapshot) {
        latestGroupList = items;
        setData(items, accountSnapshot);
        if (management != null && items != null) {
            for (com.selbelia.mpImSdk.ImNet.entity.GroupInfo group : items) {
                // For each banned group in the list, the group is refreshed and on success the
                // same list is rebuilt so its ban state is evaluated again, but only if no newer
                // list has arrived.
                if (group == null || !management.isBanned(group.getGroup_id())) continue;
                management.refreshGroup(group.getGroup_id(), (ignored, error) -> {
                    if (error == null && latestGroupList == items && isAdded() && getView() != null) {
                        setData(items, accountSnapshot);
                    }
                });
            }
        }
    }

    private void setData(final List<com.selbelia.mpImSdk.ImNet.entity.GroupInfo> list, String accountSnapshot) {
        // Returns once the view is destroyed, since onDestroyView nulls the worker.
        if (directoryWorker == null || directoryWorker.isShutdown()) return;
        final int generation = directoryGeneration;
        final int request = groupRequest;
        // Recorded when the build is queued; the main-thread step passes it to getRoleSince for
        // each row.
        final long snapshotTime = SystemClock.elapsedRealtime();
        try {
            directoryWorker.execute(() -> {
                try {
                    buildData(list, accountSnapshot, generation, request, snapshotTime);
                } catch (RuntimeException throwable) {
                    directoryUi.post(() -> {
                        if (!isAdded() || getView() == null || generation != directoryGeneration || request != groupRequest) return;
                        isLoading = false;
                        loadError = "列表整理失败，点击重试";
                        updateDirectoryStatus();
                    });
                }
            });
        } catch (java.util.concurrent.RejectedExecutionException ignored) {
            // Worker already shut down; the view is being torn down.
        }
    }

    private void buildData(List<com.selbelia.mpImSdk.ImNet.entity.GroupInfo> list, String accountSnapshot, int generation, int request, long snapshotTime) {
        // Cheap early exit on the worker when a newer load or view has already taken over.
        if (generation != directoryGeneration || request != groupRequest) return;
        // The signed-in account changed after delivery: this list is discarded and, on the main
        // thread, a fresh load starts if someone is signed in.
        if (!TextUtils.equals(accountSnapshot, ChatManager.Instance().getUserId())) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(() -> {
                    if (generation != directoryGeneration || request != groupRequest || !isAdded() || getView() == null) return;
                    isLoading = false;
                    if (!TextUtils.isEmpty(ChatManager.Instance().getUserId())) initData();
                });
            }
            return;
        }
        com.selbelia.mpImSdk.DataBase.ImDataBase dao = com.jalrino.talk.ui.cxim.ImHelper.openDatabase(com.jalrino.talk.app.AppApplication.getInstance());
        // The database is used only if its name is the snapshot account plus "_db" (account "u1"
        // expects "u1_db"); otherwise member rows are not looked up and roles come from the remote
        // data.
        if (dao != null
                && !(accountSnapshot + "_db").equals(dao.getOpenHelper().getDatabaseName())) {
            dao = null;
        }
        final List<ContactEntity> models = new ArrayList<>();
        final Set<String> addedIds = new HashSet<>();

        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                com.selbelia.mpImSdk.ImNet.entity.GroupInfo groupInfo = list.get(i);
                // Rows are skipped for a missing ID, a ban, a status other than 0 or 1, a tribe
                // extension, or an ID already added, so the first occurrence of a duplicate wins.
                if (groupInfo == null || TextUtils.isEmpty(groupInfo.getGroup_id())) continue;
                if (management != null && management.isBanned(groupInfo.getGroup_id())) continue;
                if (groupInfo.getStatus() != 0 && groupInfo.getStatus() != 1) continue;
                if (TeamDataCache.getInstance().isTribe(groupInfo.getRemoteExt())
                    || !addedIds.add(groupInfo.getGroup_id())) {
                    continue;
                }
                ContactEntity entity = new ContactEntity();
                entity.setExtra(groupInfo.getRemoteExt());
                com.selbelia.mpImSdk.DataBase.Entities.GroupMemberDb groupMemberDb = null;
                if (dao != null) {
                    try {
                        groupMemberDb = dao.imDAO().getGroupMemberBYTarget(groupInfo.getGroup_id(), accountSnapshot);
                    } catch (RuntimeException throwable) {
                        // Local member row unavailable; role is resolved from the remote data.
                    }
                }
                int role = com.jalrino.talk.ui.cxim.h2.group.RoleResolver.resolveRole(
                        groupInfo.getGroup_id(),
                        accountSnapshot,
                        groupInfo.getOwner(),
                        groupInfo.getMyrole(),
                        groupMemberDb,
                        null);
                // Groups for which RoleResolver returns -2 are left out of the list.
                if (role == -2) continue;
                entity.setGroupRole(role);
                entity.setAvatar(groupInfo.getPortrait());
                String name = TextUtils.isEmpty(groupInfo.getName()) ? "群聊" : groupInfo.getName();
                entity.setAlias(name);
                entity.setDisplay_name(name);
                entity.setStatus(groupInfo.getStatus());
                entity.setFriend_uid(groupInfo.getGroup_id());
                entity.setType(1);
                String pinyin = BaseUtil.toPinyin(name);
                // The sort letter is the uppercased first character of the name's pinyin; anything
                // other than A to Z or "@" becomes "#", so a pinyin starting with "1" sorts under
                // "#", as does an empty pinyin.
                String sortLetters = TextUtils.isEmpty(pinyin) ? "#" : pinyin.substring(0, 1).toUpperCase(Locale.ROOT);
                if (!sortLetters.matches("[A-Z]") && !"@".equals(sortLetters)) sortLetters = "#";
                entity.setLetters(sortLetters);
                models.add(entity);
            }
        }
        // Rows with equal letters are ordered by the case-insensitive pinyin of their alias;
        // String.valueOf turns a null pinyin into the text "null" rather than throwing.
        Collections.sort(models, (o1, o2) -> {
            int letters = mPinyinComparator.compare(o1, o2);
            return letters != 0 ? letters : String.valueOf(BaseUtil.toPinyin(o1.getAlias())).compareToIgnoreCase(String.valueOf(BaseUtil.toPinyin(o2.getAlias())));
        });

        Activity activity = getActivity();
        // With no activity there is no way to post results, so only the loading flag is cleared,
        // and only if the view has not changed.
        if (activity == null) {
            if (generation == directoryGeneration) isLoading = false;
            return;
        }
        activity.runOnUiThread(() -> {
            if (!isAdded() || getView() == null || generation != directoryGeneration || request != groupRequest) return;
            // Results are dropped if a newer list arrived or the account changed while the worker
            // was building.
            if (latestGroupList != list || !TextUtils.equals(accountSnapshot, ChatManager.Instance().getUserId())) return;
            for (ContactEntity entity : models) {
                // Role changes known to ManagementRepository override the resolved role when they
                // are non-negative.
                Integer role = management == null ? null : management.getRoleSince(entity.getFriend_uid(), snapshotTime);
                if (role != null && role >= 0) entity.setGroupRole(role);
            }
            allGroups.clear();
            for (ContactEntity entity : models) {
                // Bans are checked again here because one may have arrived while the worker was
                // building.
                if (management != null && management.isBanned(entity.getFriend_uid())) continue;
                allGroups.add(entity);
            }
            adapter.notifyDataSetChanged();
            updateDirectoryStatus();
        });
    }

    /**
     * The status text shows only when the list is empty, preferring the loading text, then the
     * error, then the empty text; it is clickable only when not loading and an error is set.
     */
    private void updateDirectoryStatus() {
        if (directoryStatus == null) return;
        boolean empty = allGroups.isEmpty();
        directoryStatus.setVisibility(empty ? View.VISIBLE : View.GONE);
        if (empty) directoryStatus.setText(isLoading ? "正在同步群聊…" : (loadError == null ? "暂无群聊" : loadError));
        directoryStatus.setEnabled(!isLoading && loadError != null);
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible resets automatic retries and reloads, but only once the view exists.
        if (isVisibleToUser && isAdded() && getView() != null) {
            retryCount = 0;
            initData();
        }
    }

    @Override
    public void onDestroyView() {
        // Bumping both counters invalidates every captured callback, worker task and main-thread
        // post still in flight.
        directoryGeneration++;
        groupRequest++;
        isLoading = false;
        directoryUi.removeCallbacksAndMessages(null);
        if (cancelDirectory != null) {
            cancelDirectory.run();
            cancelDirectory = null;
        }
        directoryStatus = null;
        if (directoryWorker != null) {
            // shutdownNow interrupts a running build; later setData calls return early because the
            // worker is null.
            directoryWorker.shutdownNow();
            directoryWorker = null;
        }
        if (management != null) {
            management.removeChangeListener(membershipListener);
            management = null;
            latestGroupList = null;
        }
        super.onDestroyView();
    }

    /**
     * A banned group's rows are removed; otherwise a non-negative role from the repository is
     * copied onto matching rows. The adapter and status refresh only when something changed.
     */
    private final ManagementRepository.ChangeListener membershipListener = groupId -> {
        if (!isAdded() || getView() == null || adapter == null || management == null) return;
        boolean changed;
        if (management.isBanned(groupId)) {
            changed = allGroups.removeIf(entity -> TextUtils.equals(groupId, entity.getFriend_uid()));
        } else {
            Integer role = management.getRole(groupId);
            changed = false;
            if (role != null && role >= 0) {
                for (ContactEntity entity : allGroups) {
                    if (TextUtils.equals(groupId, entity.getFriend_uid()) && entity.getGroupRole() != role) {
                        entity.setGroupRole(role);
                        changed = true;
                    }
                }
            }
        }
        if (changed) {
            adapter.notifyDataSetChanged();
            updateDirectoryStatus();
        }
    };
}
