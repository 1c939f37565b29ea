/*
 * Keeps a display identity (group and tribe flags, portrait, name, member count) for up to 128
 * groups and reports changes to one listener, with all state touched on the main thread.
 * updateGroupIds checks that the session matches, then fetchGroupIdentities runs a local lookup on
 * a single-thread executor, which returns through GroupInfoResultCallback to onLoadResult. That in
 * turn queues a remote request through pendingQueue, and dispatchRequests sends at most two at a
 * time. Remote results go to onRequestResult, then into GroupIdentityStore, whose listener feeds
 * every instance. An epoch counter and a per-entry version make late callbacks harmless, and
 * release must be called to unregister listeners and stop the executor.
 */
package com.jalrino.talk.ui.chat;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.selbelia.mpImSdk.DataBase.Entities.GroupDB;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.selbelia.mpImSdk.Remote.GetGroupInfoWithMemberTotalCallBack;
import com.jalrino.talk.ui.account.UserSession;
import com.jalrino.talk.ui.performance.PerformanceLog;
import com.jalrino.talk.ui.tribe.TribePortraitCache;
import com.jalrino.talk.ui.tribe.TribeInfoFetcher;
import com.netease.nim.uikit.cache.TeamDataCache;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class GroupIdentitySync {

    public interface IdentityListener {
        void changed(String groupId);
    }

    public static final class GroupIdentity {
        public final boolean group;
        public final boolean tribe;
        public final String portrait;
        public final String name;
        public final Integer memberRank;

        public final boolean fromCache;

        /**
         * fromCache is true for remote results and store copies, and false for local lookups, and
         * applyIdentity uses it to rank them. group is always true for such results, otherwise
         * only when the remote ext is non-empty.
         */
        GroupIdentity(GroupDB groupDb, boolean fromCache, int memberNums) {
            this.group = fromCache || (groupDb != null && !TextUtils.isEmpty(groupDb.getRemoteExt()));
            this.tribe = groupDb != null && TeamDataCache.getInstance().isTribe(groupDb.getRemoteExt());
            this.portrait = groupDb == null ? null : groupDb.getPortrait();
            this.name = groupDb == null ? null : groupDb.getName();
            this.memberRank = MemberCountResolver.resolveMemberCount(groupDb, memberNums, null);
            this.fromCache = fromCache;
        }
    }

    /**
     * Per-group state. loading means a local lookup is running, queued means a remote request is
     * waiting or in flight, and version is bumped on each remote dispatch and completion so that
     * only the matching callback acts. failures is never reset on an entry, so a group gets at
     * most two remote retries until its entry is recreated.
     */
    static final class GroupEntry {
        GroupIdentity identity;
        boolean loading;
        boolean queued;
        long loadedAt;
        long requestedAt;
        long version;

        int failures;

        private GroupEntry() {
        }
    }

    private static final int MAX_GROUPS = 128;

    private static final long RELOAD_DELAY_MS = 10000L;

    /**
     * Forwards tribe portrait changes only while this instance is live and its session still
     * matches.
     */
    private final TribePortraitCache.PortraitListener tribeListener = groupId -> {
        if (!this.released && this.listener != null && isSessionValid()) this.listener.changed(groupId);
    };

    private final ArrayDeque<String> pendingQueue = new ArrayDeque<>();

    public GroupIdentitySync(IdentityListener listener) {
        this.listener = listener;
        TribePortraitCache.addListener(tribeListener);
        GroupIdentityStore.addListener(cacheListener);
    }

    /**
     * A changed account or IM token bumps epoch and generation and drops every entry, queued id,
     * pending poll and retry count, so callbacks from the old session fail their epoch checks. Ids
     * are deduplicated, empty ones are skipped, and the list is cut at MAX_GROUPS.
     */
    public void updateGroupIds(Collection<String> groupIds) {
        if (released) return;

        String currentAccount = UserSession.getAccount();
        String currentSession = UserSession.getImTokenRaw();
        if (!TextUtils.equals(account, currentAccount) || !TextUtils.equals(session, currentSession)) {
            epoch++;
            inFlight = 0;
            entries.clear();
            pendingQueue.clear();
            cancelScheduled();
            generation++;
            retryCount = 0;
            requested = false;
        }
        account = currentAccount;
        session = currentSession;
        this.groupIds.clear();
        for (String groupId : groupIds) {
            if (TextUtils.isEmpty(groupId) || this.groupIds.contains(groupId)) continue;
            if (this.groupIds.size() >= MAX_GROUPS) break;
            this.groupIds.add(groupId);
        }
        // Requests can go out only once the SDK reports the same user as the session. Until then
        // state is cleared and scheduleSync polls, and the wait is traced once per session.
        boolean canDispatch = !TextUtils.isEmpty(account) && !TextUtils.isEmpty(session)
                && TextUtils.equals(account, ChatManager.Instance().getUserId());
        if (canDispatch) {
            cancelScheduled();
            fetchGroupIdentities(this.groupIds);
        } else {
            // Clearing currentUser makes isSessionValid false until fetchGroupIdentities adopts
            // the SDK user again.
            currentUser = null;
            epoch++;
            inFlight = 0;
            entries.clear();
            pendingQueue.clear();
            if (!requested && !this.groupIds.isEmpty()) {
                waitStart = PerformanceLog.now();
                requested = true;
                PerformanceLog.recordTrace("group.identity.waiting", waitStart, this.groupIds.size());
            }
            if (this.groupIds.isEmpty()) cancelScheduled();
            else scheduleSync();
        }
    }

    public GroupIdentity getIdentity(String groupId) {
        if (released || !isSessionValid()) return null;
        GroupEntry entry = entries.get(groupId);
        return entry == null ? null : entry.identity;
    }

    /**
     * Bumping epoch invalidates runnables already posted. shutdownNow stops queued local lookups,
     * and the released flag stops any that already started.
     */
    public void release() {
        released = true;
        epoch++;
        listener = null;
        cancelScheduled();
        TribePortraitCache.removeListener(tribeListener);
        GroupIdentityStore.removeListener(cacheListener);
        entries.clear();
        pendingQueue.clear();
        groupIds.clear();
        handler.removeCallbacksAndMessages(null);
        executor.shutdownNow();
    }
    private static final long RETRY_DELAY_MS = 10_000L;
    /**
     * Caps scheduleSync polling at 60 runs, one second apart, per session; the count only resets
     * when the account or token changes.
     */
    private static final int MAX_RETRY_COUNT = 60;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final ArrayDeque<String> groupIds = new ArrayDeque<>();
    private final Map<String, GroupEntry> entries = new LinkedHashMap<>();
    private IdentityListener listener;

    /**
     * Reacts when the shared store gets a fresher identity for a tracked group. If a remote
     * request is queued, it is withdrawn: an id still in the queue is simply removed, otherwise it
     * was in flight, so inFlight is released. Bumping version makes that request's later result
     * fail its token check.
     */
    private final GroupIdentityStore.IdentityChangeListener cacheListener = groupId -> {
        if (this.released || !isSessionValid()) return;
        GroupEntry entry = entries.get(groupId);
        GroupIdentity identity = GroupIdentityStore.getIdentity(groupId);
        if (entry == null || identity == null) return;
        if (entry.queued) {
            boolean removed = pendingQueue.remove(groupId);
            entry.queued = false;
            entry.version++;
            if (!removed) this.inFlight = Math.max(0, this.inFlight - 1);
        }
        entry.requestedAt = System.currentTimeMillis();
        applyIdentity(groupId, entry, identity);
        dispatchRequests();
    };

    /**
     * Only two remote requests run at once. Each one gets a new version as its token, plus a
     * 15-second timeout that reports failure. Whichever of the callback or the timeout arrives
     * first is used, because onRequestResult then clears queued and bumps version.
     */
    private void dispatchRequests() {
        while (!released && isSessionValid() && inFlight < 2 && !pendingQueue.isEmpty()) {
            String groupId = pendingQueue.remove();
            GroupEntry entry = entries.get(groupId);
            if (entry == null) continue;
            final int epochAtStart = epoch;
            final long requestToken = entry.version + 1;
            entry.version = requestToken;
            entry.requestedAt = System.currentTimeMillis();
            inFlight++;
            handler.postDelayed(() -> onRequestResult(groupId, entry, epochAtStart,
                    requestToken, null, -1), 15_000L);
            try {
                ChatManager.Instance().getGroupInfo(true, groupId,
                        new GetGroupInfoWithMemberTotalCallBack() {
                            @Override
                            public void onFail(int errorCode, String errMsg) {
                                onRequestResult(groupId, entry, epochAtStart, requestToken,
                                        null, -1);
                            }

                            @Override
                            public void onSuccess(GroupDB groupDb, int memberNums) {
                                onRequestResult(groupId, entry, epochAtStart, requestToken,
                                        groupDb, memberNums);
                            }
                        });
            } catch (RuntimeException failure) {
                onRequestResult(groupId, entry, epochAtStart, requestToken, null, -1);
            }
        }
    }

    private int inFlight;
    private int epoch;
    private String account;
    private String session;
    private volatile boolean released;
    private String currentUser;

    private boolean requested;
    private long waitStart;

    private int generation;
    private int retryCount;
    private Runnable pendingRunnable;

    /**
     * All five must hold: non-empty account and token, currentUser equal to both the account and
     * the SDK user, and account and token still matching UserSession.
     */
    private boolean isSessionValid() {
        return !TextUtils.isEmpty(account) && !TextUtils.isEmpty(session)
                && TextUtils.equals(currentUser, account)
                && TextUtils.equals(currentUser, ChatManager.Instance().getUserId())
                && TextUtils.equals(account, UserSession.getAccount())
                && TextUtils.equals(session, UserSession.getImTokenRaw());
    }

    /**
     * Writes a remote result to the shared store only when owner is the SDK's current user. A
     * missing member count falls back to the rank already cached, and -1 is passed when both are
     * absent.
     */
    public static void cacheGroupResult(String owner, String groupId,
                                        GroupDB groupDb, int memberNums) {
        if (groupDb == null || !TextUtils.equals(owner, ChatManager.Instance().getUserId())) return;
        GroupIdentity previous = GroupIdentityStore.getIdentity(groupId);
        Integer rank = MemberCountResolver.resolveMemberCount(groupDb, memberNums,
                previous == null ? null : previous.memberRank);
        GroupIdentity identity = new GroupIdentity(groupDb, true, rank == null ? -1 : rank);
        if (identity.tribe) TribeInfoFetcher.prefetchTribe(groupId);
        GroupIdentityStore.putIdentity(owner, groupId, identity);
    }

    /**
     * At most one poll is pending. Each run first checks the generation it captured, so a session
     * reset cancels it in effect. A new non-empty token restarts through updateGroupIds. Otherwise
     * the poll counts a retry and re-arms until the SDK user matches, then fetches. Example: if
     * the SDK user appears after about 3 s, the third run fetches.
     */
    private void scheduleSync() {
        if (pendingRunnable != null || retryCount >= MAX_RETRY_COUNT || groupIds.isEmpty() ||
                TextUtils.isEmpty(account) || TextUtils.isEmpty(session)) return;

        int currentGeneration = generation;
        String scheduledAccount = account;
        String scheduledSession = session;
        pendingRunnable = () -> {
            pendingRunnable = null;
            if (!released && currentGeneration == generation &&
                    TextUtils.equals(scheduledAccount, UserSession.getAccount())) {
                String currentSession = UserSession.getImTokenRaw();
                if (!TextUtils.equals(scheduledSession, currentSession)) {
                    if (!TextUtils.isEmpty(currentSession)) updateGroupIds(new ArrayDeque<>(groupIds));
                    return;
                }
                retryCount++;
                if (!TextUtils.equals(scheduledAccount, ChatManager.Instance().getUserId())) {
                    scheduleSync();
                    return;
                }
                PerformanceLog.recordTrace("group.identity.ready", waitStart, groupIds.size());
                fetchGroupIdentities(groupIds);
            }
        };
        handler.postDelayed(pendingRunnable, 1000L);
    }

    /**
     * Adopting a new SDK user resets all state as a session change would. Entries and queued ids
     * for groups no longer listed are pruned before new ones are added.
     */
    private void fetchGroupIdentities(Collection<String> snapshot) {
        String sdkUser = ChatManager.Instance().getUserId();
        if (released || TextUtils.isEmpty(account) || TextUtils.isEmpty(session)
                || !TextUtils.equals(account, sdkUser)) return;
        if (!TextUtils.equals(currentUser, sdkUser)) {
            currentUser = sdkUser;
            epoch++;
            inFlight = 0;
            entries.clear();
            pendingQueue.clear();
        }
        if (TextUtils.isEmpty(currentUser)) return;
        entries.keySet().retainAll(snapshot);
        pendingQueue.retainAll(snapshot);

        int requestEpoch = epoch;
        long now = System.currentTimeMillis();
        for (String groupId : snapshot) {
            if (TextUtils.isEmpty(groupId)) continue;
            GroupEntry entry = entries.get(groupId);
            // New entries are seeded from the shared store so known groups show at once, and the
            // cap stops growth past MAX_GROUPS.
            if (entry == null) {
                if (entries.size() >= MAX_GROUPS) continue;
                entry = new GroupEntry();
                entries.put(groupId, entry);
                GroupIdentity cached = GroupIdentityStore.getIdentity(groupId);
                if (cached != null) applyIdentity(groupId, entry, cached);
            }
            GroupEntry current = entry;
            if (current.identity != null && current.identity.tribe) TribeInfoFetcher.prefetchTribe(groupId);
            // A group whose local lookup is running, or finished under RELOAD_DELAY_MS ago, is
            // skipped. Example: loadedAt 4 s ago skips it, and 12 s ago reloads it.
            if (current.loading || (current.loadedAt > 0 && now - current.loadedAt < RELOAD_DELAY_MS)) continue;
            current.loading = true;
            // The local result is applied only if version is unchanged, that is, if no remote
            // request was dispatched or finished in the meantime.
            long requestToken = current.version;
            executor.execute(() -> {
                if (released) return;
                try {
                    ChatManager.Instance().getGroupInfo(false, groupId,
                            new GroupInfoResultCallback(this, groupId, current,
                                    requestEpoch, requestToken));
                } catch (RuntimeException failure) {
                    onLoadResult(groupId, current, requestEpoch, requestToken, null, -1);
                }
            });
        }
    }

    private void cancelScheduled() {
        if (pendingRunnable != null) handler.removeCallbacks(pendingRunnable);
        pendingRunnable = null;
    }

    /**
     * The identity is built on the calling thread, and the state change happens on the main
     * thread. Success updates the entry and the shared store, whose notice returns through
     * cacheListener without changing the entry again. On failure, a retry is queued after 2 s, but
     * only if the entry is still current, not queued, and its version is exactly requestToken + 1,
     * meaning no other request ran since.
     */
    private void onRequestResult(String groupId, GroupEntry entry, int requestEpoch,
                                 long requestToken, GroupDB groupDb, int memberNums) {
        GroupIdentity result = groupDb == null ? null : new GroupIdentity(groupDb, true, memberNums);
        handler.post(() -> {
            if (released || requestEpoch != epoch || !isSessionValid() ||
                    entry.version != requestToken || !entry.queued) return;
            entry.queued = false;
            entry.version++;
            inFlight = Math.max(0, inFlight - 1);
            if (entries.get(groupId) == entry && result != null) {
                applyIdentity(groupId, entry, result);
                cacheGroupResult(currentUser, groupId, groupDb, memberNums);
            } else if (entries.get(groupId) == entry && entry.failures++ < 2) {
                handler.postDelayed(() -> {
                    if (!isCurrentRequest(groupId, entry, requestEpoch) || entry.queued ||
                            entry.version != requestToken + 1) return;
                    entry.queued = true;
                    pendingQueue.add(groupId);
                    dispatchRequests();
                }, 2_000L);
            }
            dispatchRequests();
        });
    }

    /**
     * The local result is applied if the token still matches. Afterwards a remote request is
     * queued unless one is already queued or was sent within RELOAD_DELAY_MS. A requestedAt of 0
     * means one has never been sent, so it queues immediately.
     */
    final void onLoadResult(String groupId, GroupEntry entry, int requestEpoch, long requestToken,
                              GroupDB groupDb, int memberNums) {
        GroupIdentity result = groupDb == null ? null : new GroupIdentity(groupDb, false, memberNums);
        handler.post(() -> {
            if (!isCurrentRequest(groupId, entry, requestEpoch)) return;
            entry.loading = false;
            entry.loadedAt = System.currentTimeMillis();
            if (entry.version == requestToken && result != null) {
                applyIdentity(groupId, entry, result);
            }
            if (!entry.queued && (entry.requestedAt == 0 ||
                    System.currentTimeMillis() - entry.requestedAt >= RELOAD_DELAY_MS)) {
                entry.queued = true;
                pendingQueue.add(groupId);
                dispatchRequests();
            }
        });
    }

    private boolean isCurrentRequest(String groupId, GroupEntry entry, int requestEpoch) {
        return !released && requestEpoch == epoch && entries.get(groupId) == entry && isSessionValid();
    }

    /**
     * A local result never replaces a remote or stored identity. The listener fires only when a
     * visible field differs from the previous identity, or when there was none.
     */
    private void applyIdentity(String groupId, GroupEntry entry, GroupIdentity identity) {
        if (!identity.fromCache && entry.identity != null && entry.identity.fromCache) return;
        GroupIdentity previous = entry.identity;
        entry.identity = identity;
        if (identity.tribe) TribeInfoFetcher.prefetchTribe(groupId);
        if (listener != null && (previous == null || previous.tribe != identity.tribe
                || previous.group != identity.group
                || !Objects.equals(previous.memberRank, identity.memberRank)
                || !TextUtils.equals(previous.name, identity.name)
                || !TextUtils.equals(previous.portrait, identity.portrait))) {
            listener.changed(groupId);
        }
    }
}
