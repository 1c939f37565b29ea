/*
 * Holds group info for the whole process, scoped to the signed-in IM user, bounded in size and
 * expiring by age, and notifies weakly held listeners on the main thread after each store. Cache
 * reads and writes run under the class lock and first call checkUser, which empties the cache
 * whenever the SDK's user id changes. cacheGroup stores only data fetched for the current user. It
 * then posts a notification that checks the user again before calling listeners outside the lock.
 */
package com.jalrino.talk.ui.cxim;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.selbelia.mpImSdk.Remote.ChatManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public final class GroupInfoCache {

    public interface GroupInfoCacheListener {
        void onGroupUpdated(String groupId);
    }

    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Insertion order matters here: cacheGroup removes a key before putting it, so a re-stored
     * group moves to the end and eviction drops the group stored longest ago.
     */
    private static final LinkedHashMap<String, TimedGroupInfo> cache = new LinkedHashMap<>();
    private static final List<WeakReference<GroupInfoCacheListener>> listeners = new ArrayList<>();
    private static String currentUserId;

    private GroupInfoCache() {
    }

    private static void checkUser() {
        final String userId = ChatManager.Instance().getUserId();
        if (!TextUtils.equals(currentUserId, userId)) {
            currentUserId = userId;
            cache.clear();
        }
    }

    static synchronized void addListener(GroupInfoCacheListener listener) {
        listeners.add(new WeakReference<>(listener));
    }

    public static synchronized GroupInfoLoader.GroupInfo2 getCachedGroup(String groupId) {
        checkUser();
        if (TextUtils.isEmpty(currentUserId)) {
            return null;
        }
        final TimedGroupInfo timedInfo = cache.get(groupId);
        // An entry aged 300000 ms or more is dropped on read. Stored at t, it is still returned at
        // t + 299999 but not at t + 300000.
        if (timedInfo != null
            && System.currentTimeMillis() - timedInfo.timestamp >= 300000) {
            cache.remove(groupId);
            return null;
        }
        return timedInfo == null ? null : timedInfo.info;
    }

    /**
     * snapshotUserId is the user the data was fetched for. If the user has switched since then,
     * the data is discarded and no listener is told.
     */
    static void cacheGroup(String snapshotUserId, String groupId, GroupInfoLoader.GroupInfo2 groupInfo) {
        if (groupInfo == null || TextUtils.isEmpty(snapshotUserId)
            || TextUtils.isEmpty(groupId)) {
            return;
        }

        synchronized (GroupInfoCache.class) {
            checkUser();
            if (!TextUtils.equals(snapshotUserId, currentUserId)) {
                return;
            }
            cache.remove(groupId);
            cache.put(groupId, new TimedGroupInfo(groupInfo));
            // Keeps at most 128 groups; storing a 129th evicts the first key in iteration order.
            while (cache.size() > 128) {
                cache.remove(cache.keySet().iterator().next());
            }
        }

        handler.post(() -> {
            final List<GroupInfoCacheListener> snapshot = new ArrayList<>();
            synchronized (GroupInfoCache.class) {
                checkUser();
                if (!TextUtils.equals(snapshotUserId, currentUserId)) {
                    return;
                }
                final Iterator<WeakReference<GroupInfoCacheListener>> iterator
                    = listeners.iterator();
                while (iterator.hasNext()) {
                    final GroupInfoCacheListener listener = iterator.next().get();
                    if (listener == null) {
                        iterator.remove();
                    } else {
                        snapshot.add(listener);
                    }
                }
            }
            // Listeners run from a copy taken under the lock, so a listener that adds or removes
            // listeners while being called does not disturb the iteration.
            for (GroupInfoCacheListener listener : snapshot) {
                listener.onGroupUpdated(groupId);
            }
        });
    }

    static synchronized void removeListener(GroupInfoCacheListener listener) {
        // Also prunes references whose listener has already been collected.
        listeners.removeIf(listenerRef -> listenerRef.get() == null || listenerRef.get() == listener);
    }

    private static final class TimedGroupInfo {
        final GroupInfoLoader.GroupInfo2 info;
        final long timestamp = System.currentTimeMillis();

        TimedGroupInfo(GroupInfoLoader.GroupInfo2 info) {
            this.info = info;
        }
    }
}
