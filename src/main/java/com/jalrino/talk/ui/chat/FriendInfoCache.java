/*
 * Resolves friend display data for user ids in two stages: one local database lookup at a time on
 * ioExecutor, then up to two remote lookups for ids not found locally. Results go into a bounded
 * in-memory cache and are announced to the ChangeListener. Callbacks update the unsynchronized
 * fields through posts to the main looper, so the public methods must also run on the main thread.
 * A generation counter and the logged-in user id stamp every request, so work started before a
 * user switch or release is dropped when it returns.
 */
package com.jalrino.talk.ui.chat;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.selbelia.mpImSdk.DataBase.Entities.FriendBean;
import com.selbelia.mpImSdk.Remote.ChatManager;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class FriendInfoCache {
    /**
     * Upper bound shared by cache, seenIds and failureCounts.
     */
    private static final int MAX_CACHE_SIZE = 4096;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService ioExecutor = Executors.newSingleThreadExecutor();
    /**
     * Two worker threads and a two-slot queue; drainQueue keeps at most two remote requests
     * started at once.
     */
    private final ThreadPoolExecutor networkExecutor = new ThreadPoolExecutor(
            2,
            2,
            0L,
            TimeUnit.MILLISECONDS,
            new ArrayBlockingQueue<Runnable>(2)
    );
    /**
     * Insertion order lets eviction drop the oldest entry first.
     */
    private final LinkedHashMap<String, CachedFriend> cache = new LinkedHashMap<>();
    /**
     * Ids queued or in flight. Adding here is how duplicates are detected, and an id leaves on
     * success or on its final failure.
     */
    private final LinkedHashSet<String> seenIds = new LinkedHashSet<>();
    private final ArrayDeque<String> pendingIds = new ArrayDeque<>();
    private final ArrayDeque<PendingRequest> pendingRequests = new ArrayDeque<>();
    /**
     * Lookup attempts per id, counted when processNext starts one; two attempts is the limit.
     */
    private final LinkedHashMap<String, Integer> failureCounts = new LinkedHashMap<>();
    private volatile boolean released;
    /**
     * Bumped on user change and on release; any callback carrying an older value does nothing.
     */
    private volatile int generation;
    private int activeRequests;
    /**
     * True while a local lookup is running, so only one runs at a time.
     */
    private boolean loading;
    private String currentUserId;
    private ChangeListener listener;

    private final class PendingRequest {
        final String uid;
        final int version;
        final String friendUid;
        final LoadToken token;

        PendingRequest(String uid, int version, String friendUid, LoadToken token) {
            this.uid = uid;
            this.version = version;
            this.friendUid = friendUid;
            this.token = token;
        }
    }

    public FriendInfoCache(ChangeListener listener) {
        this.listener = listener;
    }

    // Starts remote lookups while fewer than two are in flight
    private void drainQueue() {
        while (!released && activeRequests < 2 && !pendingRequests.isEmpty()) {
            // Incremented before the fetch and decremented in deliverResult, only for tokens
            // marked fallbackUsed.
            activeRequests++;
            PendingRequest pr = pendingRequests.remove();
            fetchRemote(pr.uid, pr.version, pr.friendUid, pr.token);
        }
    }

    public void enqueueUids(Collection<String> uids) {
        if (released) return;
        String tenantId = ChatManager.Instance().getUserId();
        // Reset all state when the logged-in user changes
        if (!TextUtils.equals(currentUserId, tenantId)) {
            currentUserId = tenantId;
            generation++;
            activeRequests = 0;
            loading = false;
            cache.clear();
            seenIds.clear();
            pendingIds.clear();
            pendingRequests.clear();
            // Queued network tasks that have not started are discarded; tasks already running fail
            // the generation check later.
            networkExecutor.getQueue().clear();
            failureCounts.clear();
        }
        if (TextUtils.isEmpty(currentUserId)) return;
        for (String uid : uids) {
            // Skips blank ids, cached ids, ids that already had two attempts, and duplicates,
            // since seenIds.add returns false for an id already present.
            if (TextUtils.isEmpty(uid)
                    || cache.containsKey(uid)
                    || failureCounts.getOrDefault(uid, 0) >= 2
                    || !seenIds.add(uid)) {
                continue;
            }
            // Past the cap, the id just added is removed again and the rest of the batch is
            // dropped.
            if (seenIds.size() > MAX_CACHE_SIZE) {
                seenIds.remove(uid);
                break;
            }
            pendingIds.add(uid);
        }
        processNext();
    }

    public CachedFriend getCached(String uid) {
        // Returns null after release, or once the logged-in user differs from the one the cache
        // was filled for.
        return released || !TextUtils.equals(currentUserId, ChatManager.Instance().getUserId())
                ? null : cache.get(uid);
    }

    public void prioritizeUids(Collection<String> uids) {
        if (released || !TextUtils.equals(currentUserId, ChatManager.Instance().getUserId())) {
            return;
        }
        List<String> ordered = new ArrayList<>(uids);
        // Reversing and then inserting each id at the front leaves the ids at the queue head in
        // their original order: a, b, c is walked as c, b, a and ends as a, b, c.
        Collections.reverse(ordered);
        for (String uid : ordered) {
            PendingRequest pending = null;
            for (PendingRequest request : pendingRequests) {
                if (TextUtils.equals(uid, request.friendUid)) {
                    pending = request;
                    break;
                }
            }
            if (pending != null) {
                pendingRequests.remove(pending);
                pendingRequests.addFirst(pending);
            } else if (pendingIds.remove(uid)) {
                pendingIds.addFirst(uid);
            } else if (!cache.containsKey(uid)
                    && failureCounts.getOrDefault(uid, 0) < 2
                    && seenIds.size() < MAX_CACHE_SIZE
                    && seenIds.add(uid)) {
                pendingIds.addFirst(uid);
            }
        }
        processNext();
    }

    // Looks up the next id locally first; misses are queued for a remote fetch
    private void processNext() {
        drainQueue();
        if (released || loading || pendingIds.isEmpty()) return;
        String uid = pendingIds.remove();
        String tenantId = currentUserId;
        final int requestGeneration = generation;
        loading = true;
        // The attempt is counted before the lookup starts, so a successful lookup counts too.
        failureCounts.put(uid, failureCounts.getOrDefault(uid, 0) + 1);
        while (failureCounts.size() > MAX_CACHE_SIZE) {
            failureCounts.remove(failureCounts.keySet().iterator().next());
        }
        LoadToken token = new LoadToken();
        ioExecutor.execute(() -> {
            if (released || !TextUtils.equals(tenantId, ChatManager.Instance().getUserId())) return;
            FriendBean local = null;
            boolean localFailed = false;
            try {
                local = ChatManager.Instance().getLocalFriendInfo(uid);
            } catch (RuntimeException e) {
                localFailed = true;
                String message = "User DAO failed: " + e.getClass().getSimpleName();
            }
            FriendBean result = local;
            boolean failed = localFailed;
            mainHandler.post(() -> {
                if (released
                        || requestGeneration != generation
                        || !TextUtils.equals(tenantId, ChatManager.Instance().getUserId())) {
                    return;
                }
                loading = false;
                // Not found locally (null with no exception) queues a remote request; an exception
                // goes straight to the failure path.
                if (result == null && !failed) pendingRequests.add(new PendingRequest(tenantId, requestGeneration, uid, token));
                else deliverResult(tenantId, requestGeneration, uid, result, token);
                processNext();
            });
        });
    }

    private void fetchRemote(String uid, int requestGeneration, String friendUid, LoadToken token) {
        // Marks the token as holding a remote slot, so deliverResult releases that slot.
        token.fallbackUsed = true;
        // The first parameter is the logged-in user id. The timeout delivers a null result for
        // this token.
        token.timeoutTask = () -> deliverResult(uid, requestGeneration, friendUid, null, token);
        networkExecutor.execute(() -> {
            if (released || requestGeneration != generation || token.cancelled.get()
                    || !TextUtils.equals(uid, ChatManager.Instance().getUserId())) return;
            mainHandler.post(() -> {
                if (released || requestGeneration != generation || token.cancelled.get()
                        || !TextUtils.equals(uid, ChatManager.Instance().getUserId())) return;
                // The 10 second timeout is armed only after the network task has started running.
                mainHandler.postDelayed(token.timeoutTask, 10000L);
            });
            try {
                ChatManager.Instance().getRemoteFriendInfo(
                        friendUid,
                        new FriendInfoCallback(this, uid, requestGeneration, friendUid, token)
                );
            } catch (RuntimeException e) {
                deliverResult(uid, requestGeneration, friendUid, null, token);
            }
        });
    }

    void deliverResult(
            String uid,
            int resultGeneration,
            String friendUid,
            FriendBean friendBean,
            LoadToken token
    ) {
        mainHandler.post(() -> {
            // Only the first result (or timeout) for a token is handled
            if (!token.cancelled.compareAndSet(false, true)) return;
            if (token.timeoutTask != null) mainHandler.removeCallbacks(token.timeoutTask);
            if (released || resultGeneration != generation
                    || !TextUtils.equals(uid, ChatManager.Instance().getUserId())) return;
            if (token.fallbackUsed) activeRequests = Math.max(0, activeRequests - 1);
            // A bean is accepted only when its friend_uid matches the requested id.
            if (friendBean != null && TextUtils.equals(friendUid, friendBean.getFriend_uid())) {
                seenIds.remove(friendUid);
                cache.put(friendUid, new CachedFriend(friendBean));
                while (cache.size() > MAX_CACHE_SIZE) {
                    cache.remove(cache.keySet().iterator().next());
                }
                if (listener != null) listener.changed(friendUid);
            } else if (failureCounts.getOrDefault(friendUid, 0) < 2) {
                mainHandler.postDelayed(() -> {
                    if (!released && resultGeneration == generation
                            && TextUtils.equals(uid, ChatManager.Instance().getUserId())) {
                        pendingIds.add(friendUid);
                        processNext();
                    }
                }, 1000L);
            } else {
                // Dropping the id from seenIds ends tracking; enqueueUids still skips it because
                // its count is 2.
                seenIds.remove(friendUid);
            }
            processNext();
        });
    }

    public void release() {
        released = true;
        // Bumping the generation makes any callback still queued or running return early.
        generation++;
        listener = null;
        // Removes every pending post on the main looper, including timeouts and retries.
        mainHandler.removeCallbacksAndMessages(null);
        ioExecutor.shutdownNow();
        networkExecutor.shutdownNow();
        pendingIds.clear();
        pendingRequests.clear();
        cache.clear();
        seenIds.clear();
    }

    static final class LoadToken {
        /**
         * Set by whichever of result, failure or timeout arrives first; later arrivals see it set
         * and return.
         */
        final AtomicBoolean cancelled = new AtomicBoolean();
        boolean fallbackUsed;
        Runnable timeoutTask;
    }

    public static final class CachedFriend {
        public final String alias;
        public final String avatar;
        public final int type;

        CachedFriend(FriendBean friend) {
            // Falls back to display_name when alias is empty.
            alias = TextUtils.isEmpty(friend.getAlias()) ? friend.getDisplay_name() : friend.getAlias();
            avatar = friend.getAvatar();
            type = friend.getType();
        }
    }

    public interface ChangeListener {
        /**
         * Invoked on the main thread with the friend id whose cache entry was just stored.
         */
        void changed(String uid);
    }
}
