/*
 * Keeps display info for the groups one screen asks about and reports changes through
 * GroupInfoListener. Each entry is seeded from GroupInfoCache and refreshed by a fast
 * getGroupInfo(false) call on a single background thread. When no sync attempt is recent, it is
 * then refreshed by a queued getGroupInfo(true) call, admitted while fewer than two are pending,
 * whose result is also written to the shared cache. Replies are posted to the main looper and
 * applied only if the loader is not released, the epoch and user are unchanged, and the entry
 * object and version still match.
 */
package com.jalrino.talk.ui.cxim;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.selbelia.mpImSdk.DataBase.Entities.GroupDB;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.selbelia.mpImSdk.Remote.GetGroupInfoWithMemberTotalCallBack;
import com.jalrino.talk.ui.tribe.TribeInfoFetcher;
import com.jalrino.talk.ui.tribe.TribePortraitCache;
import com.netease.nim.uikit.cache.TeamDataCache;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class GroupInfoLoader {

    /**
     * Limits entries per loader. Once 128 are held, new ids in a request are skipped rather than
     * evicting others.
     */
    private static final int MAX_CACHE_SIZE = 128;

    /**
     * A fast fetch for an entry is not repeated within 10000 ms of the previous one finishing.
     */
    private static final long MIN_INTERVAL_MS = 10000L;

    /**
     * After a fast fetch, a sync fetch is queued only if the last sync attempt or cache refresh
     * began at least 10000 ms earlier.
     */
    private static final long TIMEOUT_MS = 10000L;

    /**
     * Held in a field because GroupInfoCache keeps listeners only through weak references; the
     * field keeps this callback alive as long as the loader.
     */
    private final GroupInfoCache.GroupInfoCacheListener cacheListener =
        this::refreshGroup;

    /**
     * Applies a freshly stored shared-cache value to a tracked entry and cancels any queued or
     * running sync fetch for it. A queued fetch is simply removed. For one already running, its
     * slot is given back and the version bump makes deliverResult drop the reply. Stamping
     * lastAttemptTime holds off another sync fetch for 10000 ms.
     */
    private void refreshGroup(final String groupId) {
        if (released || !TextUtils.equals(
            currentUserId, ChatManager.Instance().getUserId())) {
            return;
        }

        final GroupInfoEntry entry = entries.get(groupId);
        final GroupInfoLoader.GroupInfo2 cached = GroupInfoCache.getCachedGroup(groupId);
        if (entry == null || cached == null) {
            return;
        }

        if (entry.queued) {
            final boolean removed = pendingQueue.remove(groupId);
            entry.queued = false;
            entry.version++;
            if (!removed) {
                pendingCount = Math.max(0, pendingCount - 1);
            }
        }
        entry.lastAttemptTime = System.currentTimeMillis();
        applyInfo(groupId, entry, cached);
        drainPending();
    }

    /**
     * Stores a sync result in the shared cache only when it was fetched for the user who is still
     * signed in. The cache then notifies registered loaders, including this one through
     * refreshGroup.
     */
    public static void putGroupInfo(final String snapshotUserId, final String groupId,
            final GroupDB exGroupInfo, final int memberTotal) {
        if (exGroupInfo == null || !TextUtils.equals(
            snapshotUserId, ChatManager.Instance().getUserId())) {
            return;
        }
        final GroupInfo2 info = new GroupInfo2(exGroupInfo, true, memberTotal);
        if (info.isTribe) {
            TribeInfoFetcher.prefetchTribe(groupId);
        }
        GroupInfoCache.cacheGroup(snapshotUserId, groupId, info);
    }

    public interface GroupInfoListener {
        /**
         * @param groupId  当前回调属于的群组ID
         */
        void onChanged(String groupId);
    }

    /**
     * loading marks a fast fetch in progress, and queued marks a sync fetch waiting or running.
     * version is bumped to invalidate outstanding replies. lastFetchTime is when the last fast
     * fetch finished, and lastAttemptTime is when the last sync fetch started or a cache refresh
     * was applied.
     */
    static final class GroupInfoEntry {
        GroupInfo2 info;
        boolean loading;
        boolean queued;
        long version;
        long lastFetchTime;
        long lastAttemptTime;

        private GroupInfoEntry() {
        }
    }

    public static final class GroupInfo2 {
        public final boolean isTribe;

        public final boolean hasExtension;

        public final String portrait;

        public final String name;

        public final Integer memberCount;

        private final boolean fromSync;

        /**
         * hasExtension is forced true for sync data. memberCount is null for a negative total,
         * such as the -1 used for failures. applyInfo never lets info with fromSync false replace
         * info with fromSync true.
         */
        GroupInfo2(GroupDB groupDB, boolean fromSync, final int memberTotal) {
            this.hasExtension = fromSync
                || groupDB != null && !TextUtils.isEmpty(groupDB.getRemoteExt());
            this.isTribe = groupDB != null
                && TeamDataCache.getInstance().isTribe(groupDB.getRemoteExt());
            this.portrait = groupDB == null ? null : groupDB.getPortrait();
            this.name = groupDB == null ? null : groupDB.getName();
            this.memberCount = memberTotal >= 0 ? memberTotal : null;
            this.fromSync = fromSync;
        }
    }

    private String currentUserId;
    /**
     * Bumped on user switch and on release; replies carrying an older epoch are ignored.
     */
    private int epoch;
    private volatile boolean released;

    /**
     * Number of sync fetches counted as running; drainPending starts more only while this is below
     * 2.
     */
    private int pendingCount;

    private GroupInfoListener listener;

    private final TribePortraitCache.PortraitListener tribeListener = groupId -> {
        if (released || listener == null || !TextUtils.equals(
            currentUserId, ChatManager.Instance().getUserId())) {
            return;
        }
        listener.onChanged(groupId);
    };

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private final Map<String, GroupInfoEntry> entries = new LinkedHashMap<>();

    private final ArrayDeque<String> pendingQueue = new ArrayDeque<>();

    public GroupInfoLoader(GroupInfoListener listener) {

        this.listener = listener;
        TribePortraitCache.addListener(tribeListener);
        GroupInfoCache.addListener(cacheListener);
    }

    /**
     * Switching users resets all state and bumps the epoch. Entries and queued ids missing from
     * groupIds are dropped, so later replies for them fail the identity checks.
     */
    public void requestGroups(Collection<String> groupIds) {
        if (released) {
            return;
        }

        final String userId = ChatManager.Instance().getUserId();
        if (!TextUtils.equals(currentUserId, userId)) {
            currentUserId = userId;
            epoch += 1;
            pendingCount = 0;
            entries.clear();
            pendingQueue.clear();
        }

        if (TextUtils.isEmpty(currentUserId)) {
            return;
        }

        entries.keySet().retainAll(groupIds);
        pendingQueue.retainAll(groupIds);

        final int snapshotEpoch = epoch;
        long now = System.currentTimeMillis();

        for (String groupId : groupIds) {
            if (TextUtils.isEmpty(groupId)) {
                continue;
            }

            GroupInfoEntry entry = entries.get(groupId);
            if (entry == null) {
                if (entries.size() >= MAX_CACHE_SIZE) {
                    continue;
                }
                entry = new GroupInfoEntry();
                entry.info = GroupInfoCache.getCachedGroup(groupId);
                entries.put(groupId, entry);
            }

            final GroupInfoEntry snapshot = entry;
            GroupInfo2 info = snapshot.info;
            if (info != null && info.isTribe) {
                TribeInfoFetcher.prefetchTribe(groupId);
            }
            if (snapshot.loading) {
                continue;
            }

            final long lastFetchTime = snapshot.lastFetchTime;
            // For example, a fast fetch that finished 5000 ms ago is skipped, while one that
            // finished 12000 ms ago is repeated. A lastFetchTime of 0 means the entry was never
            // fetched.
            if (lastFetchTime > 0 && now - lastFetchTime < MIN_INTERVAL_MS) {
                continue;
            }

            // Captured so that a refreshGroup in the meantime, which bumps the version, stops this
            // reply from overwriting newer info.
            final long version = snapshot.version;
            snapshot.loading = true;

            executor.execute(() -> {
                if (released) {
                    return;
                }
                try {
                    ChatManager.Instance().getGroupInfo(false, groupId,
                        new GroupInfoCallback(
                            GroupInfoLoader.this, groupId, snapshot, snapshotEpoch, version));
                } catch (RuntimeException exception) {
                    // A thrown call is reported as a failure, so loading is cleared and the entry
                    // can be fetched again.
                    postResult(groupId, snapshot, snapshotEpoch, version, null, -1);
                }
            });
        }
    }

    /**
     * Each start bumps the entry's version and posts a 15000 ms timeout that reports failure
     * through deliverResult. Whichever of the reply and the timeout arrives first clears queued
     * and bumps the version again, so the other is ignored. For example, a reply after 3000 ms is
     * applied, and the timeout at 15000 ms then finds a newer version and returns.
     */
    private void drainPending() {
        while (!released && pendingCount < 2 && !pendingQueue.isEmpty()) {
            final String groupId = pendingQueue.remove();
            final GroupInfoEntry entry = entries.get(groupId);
            if (entry == null) {
                continue;
            }

            final int snapshotEpoch = epoch;
            final long version = entry.version + 1;
            entry.version = version;
            entry.lastAttemptTime = System.currentTimeMillis();
            pendingCount += 1;

            mainHandler.postDelayed(() -> deliverResult(
                groupId, entry, snapshotEpoch, version, null, -1), 15000);

            try {
                ChatManager.Instance().getGroupInfo(true, groupId,
                    new GetGroupInfoWithMemberTotalCallBack() {
                        @Override
                        public void onFail(int i, String s) {
                            deliverResult(groupId, entry, snapshotEpoch, version, null, -1);
                        }

                        @Override
                        public void onSuccess(GroupDB exGroupInfo, int memberTotal) {
                            deliverResult(groupId, entry, snapshotEpoch, version, exGroupInfo, memberTotal);
                        }
                    });
            } catch (RuntimeException exception) {
                deliverResult(groupId, entry, snapshotEpoch, version, null, -1);
            }
        }
    }

    /**
     * Builds the info on the replying thread. Then, on the main thread, it frees the slot, applies
     * and caches the data only if the entry is still tracked, and starts the next queued fetch.
     */
    private void deliverResult(final String groupId, final GroupInfoEntry entry,
            final int snapshotEpoch, final long version, final GroupDB exGroupInfo,
            final int memberTotal) {
        final GroupInfo2 info = exGroupInfo == null
            ? null : new GroupInfo2(exGroupInfo, true, memberTotal);
        mainHandler.post(() -> {
            if (released || snapshotEpoch != epoch
                || !TextUtils.equals(currentUserId, ChatManager.Instance().getUserId())
                || entry.version != version || !entry.queued) {
                return;
            }

            entry.queued = false;
            entry.version += 1;
            pendingCount = Math.max(0, pendingCount - 1);
            if (entries.get(groupId) == entry && info != null) {
                applyInfo(groupId, entry, info);
                putGroupInfo(currentUserId, groupId, exGroupInfo, memberTotal);
            }
            drainPending();
        });
    }

    public GroupInfo2 getGroupInfo2(String groupId) {
        if (released || !TextUtils.equals(
            currentUserId, ChatManager.Instance().getUserId())) {
            return null;
        }
        GroupInfoEntry entry = entries.get(groupId);
        return entry == null ? null : entry.info;
    }

    /**
     * Handles fast replies on the main thread. It clears loading and stamps lastFetchTime even on
     * failure, and applies data only when no refresh bumped the version. It then queues a sync
     * fetch unless one is already queued or the last attempt began under 10000 ms ago: an attempt
     * 4000 ms ago blocks queueing, one 11000 ms ago allows it, and 0 counts as never.
     */
    final void postResult(final String groupId, final GroupInfoEntry entry, final int snapshotEpoch,
            final long version, final GroupDB exGroupInfo, final int memberTotal) {
        final GroupInfo2 info = exGroupInfo == null
            ? null : new GroupInfo2(exGroupInfo, false, memberTotal);
        mainHandler.post(() -> {
            if (!isCurrentEntry(groupId, entry, snapshotEpoch)) {
                return;
            }

            entry.loading = false;
            entry.lastFetchTime = System.currentTimeMillis();

            if (entry.version == version && info != null) {
                applyInfo(groupId, entry, info);
            }

            if (!entry.queued && (entry.lastAttemptTime == 0
                || System.currentTimeMillis() - entry.lastAttemptTime >= TIMEOUT_MS)) {
                entry.queued = true;
                pendingQueue.add(groupId);
                drainPending();
            }
        });
    }

    private boolean isCurrentEntry(final String groupId,
            final GroupInfoEntry entry, final int snapshotEpoch) {
        return !released && snapshotEpoch == epoch && entries.get(groupId) == entry
            && TextUtils.equals(currentUserId, ChatManager.Instance().getUserId());
    }

    /**
     * Keeps sync info against a fast result. The listener is called only for the first info, or
     * when the tribe flag, extension flag, member count, name or portrait differ.
     */
    private void applyInfo(String groupId, GroupInfoEntry entry, GroupInfo2 newInfo) {
        if (!newInfo.fromSync && entry.info != null && entry.info.fromSync) {
            return;
        }

        GroupInfo2 oldInfo = entry.info;
        entry.info = newInfo;
        if (newInfo.isTribe) {
            TribeInfoFetcher.prefetchTribe(groupId);
        }
        if (listener != null && (oldInfo == null || oldInfo.isTribe != newInfo.isTribe
            || oldInfo.hasExtension != newInfo.hasExtension
            || !Objects.equals(oldInfo.memberCount, newInfo.memberCount)
            || !TextUtils.equals(oldInfo.name,
            newInfo.name)
            || !TextUtils.equals(oldInfo.portrait,
            newInfo.portrait))) {
            listener.onChanged(groupId);
        }
    }

    /**
     * The epoch bump and removeCallbacksAndMessages discard pending replies and timeouts, and
     * shutdownNow stops the executor. Afterwards requestGroups and the callbacks here return
     * early.
     */
    public void release() {
        released = true;
        epoch += 1;
        listener = null;
        TribePortraitCache.removeListener(tribeListener);
        GroupInfoCache.removeListener(cacheListener);
        entries.clear();
        pendingQueue.clear();
        mainHandler.removeCallbacksAndMessages(null);
        executor.shutdownNow();
    }
}
