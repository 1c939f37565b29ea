/*
 * Loads friend profiles for uids in the background and keeps a bounded cache for the signed-in IM
 * user. enqueue and prioritize add uids to a deduplicated queue, and drain starts at most two
 * loads on a single worker thread. deliverResult, posted to the main looper, caches a matching
 * profile and notifies the listener, or else schedules one retry. A generation number and the
 * request's user id discard results from before a user switch or release, and enqueue clears all
 * state when the IM user changes. The collections are unsynchronized, and result handling mutates
 * them on the main looper.
 */
package com.jalrino.talk.ui.cxim;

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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public final class FriendProfileLoader {
    /**
     * Caps cache, queued and attempts; the LinkedHashMap iterators evict the oldest inserted entry
     * first.
     */
    private static final int MAX_SIZE = 4096;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final LinkedHashMap<String, CachedFriend> cache = new LinkedHashMap<>();
    private final LinkedHashSet<String> queued = new LinkedHashSet<>();
    private final ArrayDeque<String> queue = new ArrayDeque<>();
    private final LinkedHashMap<String, Integer> attempts = new LinkedHashMap<>();
    private String userId;
    private int generation;
    private int inFlight;
    private volatile boolean released;
    private FriendLoadListener listener;

    public interface FriendLoadListener {
        void onFriendLoaded(String uid);
    }

    public FriendProfileLoader(FriendLoadListener listener) {
        this.listener = listener;
    }

    public void enqueue(Collection<String> uids) {
        if (released) return;
        String currentUserId = ChatManager.Instance().getUserId();
        if (!TextUtils.equals(userId, currentUserId)) {
            userId = currentUserId;
            generation++;
            inFlight = 0;
            cache.clear();
            queued.clear();
            queue.clear();
            attempts.clear();
        }
        if (TextUtils.isEmpty(userId)) return;
        for (String uid : uids) {
            // Skips empty uids, cached ones, ones already tried twice and ones already queued;
            // queued.add both tests and records membership.
            if (TextUtils.isEmpty(uid) || cache.containsKey(uid) || attempts.getOrDefault(uid, 0) >= 2 || !queued.add(uid))
                continue;
            // Past the cap the uid is withdrawn and the remaining uids are dropped, rather than
            // evicting older ones.
            if (queued.size() > MAX_SIZE) {
                queued.remove(uid);
                break;
            }
            queue.add(uid);
        }
        drain();
    }

    public CachedFriend getCached(String uid) {
        return !released && TextUtils.equals(userId, ChatManager.Instance().getUserId()) ? cache.get(uid) : null;
    }

    public void prioritize(Collection<String> uids) {
        if (released || !TextUtils.equals(userId, ChatManager.Instance().getUserId())) return;
        // Each uid found goes to the head, so walking backwards keeps the caller's order: for [a,
        // b, c] the queue starts a, b, c.
        List<String> reversed = new ArrayList<>(uids);
        Collections.reverse(reversed);
        for (String uid : reversed) {
            if (queue.remove(uid)) queue.addFirst(uid);
            else if (!cache.containsKey(uid)
                    && attempts.getOrDefault(uid, 0) < 2
                    && queued.size() < MAX_SIZE
                    && queued.add(uid)) queue.addFirst(uid);
        }
        drain();
    }

    private void drain() {
        while (!released && inFlight < 2 && !queue.isEmpty()) {
            String uid = queue.remove();
            String requestUser = userId;
            int requestGeneration = generation;
            inFlight++;
            // The attempt is counted when the load starts and the limit is two, so the first
            // failure retries and the second gives up.
            attempts.put(uid, attempts.getOrDefault(uid, 0) + 1);
            while (attempts.size() > MAX_SIZE) attempts.remove(attempts.keySet().iterator().next());
            LoadGuard guard = new LoadGuard();
            // After 10 seconds without a result, the timeout delivers null, which counts as a
            // failure.
            guard.timeout = () -> deliverResult(requestUser, requestGeneration, uid, null, guard);
            mainHandler.postDelayed(guard.timeout, 10000L);
            executor.execute(() -> {
                if (released) return;
                try {
                    FriendBean cached = ChatManager.Instance().getLocalFriendInfo(uid);
                    if (cached != null) {
                        deliverResult(requestUser, requestGeneration, uid, cached, guard);
                        return;
                    }
                    ChatManager.Instance().getRemoteFriendInfo(uid, new FriendInfoCallback(
                            this, requestUser, requestGeneration, uid, guard));
                } catch (RuntimeException e) {
                    String cause = "User DAO failed: " + e.getClass().getSimpleName();
                    deliverResult(requestUser, requestGeneration, uid, null, guard);
                }
            });
        }
    }

    final void deliverResult(String requestUser, int requestGeneration, String uid, FriendBean friend, LoadGuard guard) {
        mainHandler.post(() -> {
            // The result and the timeout race; only the first to run settles the load, and the
            // other returns here.
            if (!guard.done.compareAndSet(false, true)) return;
            mainHandler.removeCallbacks(guard.timeout);
            // Results from an older generation or another user are dropped; enqueue already zeroed
            // inFlight when the user changed.
            if (released || requestGeneration != generation || !TextUtils.equals(requestUser, ChatManager.Instance().getUserId()))
                return;
            inFlight = Math.max(0, inFlight - 1);
            // A profile whose uid differs from the requested one is treated as a failure.
            if (friend != null && TextUtils.equals(uid, friend.getFriend_uid())) {
                queued.remove(uid);
                cache.put(uid, new CachedFriend(friend));
                while (cache.size() > MAX_SIZE) cache.remove(cache.keySet().iterator().next());
                if (listener != null) listener.onFriendLoaded(uid);
            } else if (attempts.getOrDefault(uid, 0) < 2) {
                mainHandler.postDelayed(() -> {
                    if (!released && requestGeneration == generation && TextUtils.equals(requestUser, ChatManager.Instance().getUserId())) {
                        queue.add(uid);
                        drain();
                    }
                }, 1000L);
            }
            else queued.remove(uid);
            drain();
        });
    }

    public void release() {
        released = true;
        generation++;
        listener = null;
        mainHandler.removeCallbacksAndMessages(null);
        executor.shutdownNow();
        queue.clear();
        cache.clear();
        queued.clear();
    }

    static final class LoadGuard {
        final AtomicBoolean done = new AtomicBoolean();
        Runnable timeout;

        private LoadGuard() {}
    }

    /**
     * Snapshot shown for a friend: the alias when one is set, else the display name.
     */
    public static final class CachedFriend {
        public final String name;
        public final String avatar;
        public final int type;

        CachedFriend(FriendBean friend) {
            name = TextUtils.isEmpty(friend.getAlias()) ? friend.getDisplay_name() : friend.getAlias();
            avatar = friend.getAvatar();
            type = friend.getType();
        }
    }
}
