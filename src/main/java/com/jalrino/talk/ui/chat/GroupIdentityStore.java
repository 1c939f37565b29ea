/*
 * Process-wide cache of remote group identities for the current SDK user, holding up to 128 groups
 * for five minutes each and guarded by the class lock. A change of SDK user, noticed on any
 * access, empties it. putIdentity stores an identity and then notifies listeners on the main
 * thread. Listeners are held weakly, so collected ones are dropped rather than kept alive.
 */
package com.jalrino.talk.ui.chat;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.selbelia.mpImSdk.Remote.ChatManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public final class GroupIdentityStore {

    private static final int MAX_GROUPS = 128;

    private GroupIdentityStore() {
    }

    private static String cachedUserId;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final LinkedHashMap<String, CachedIdentity> identities = new LinkedHashMap<>();

    private static final List<WeakReference<IdentityChangeListener>> listeners = new ArrayList<>();

    /**
     * Must run under the class lock. Every read and write calls it first, so entries from another
     * user are never returned.
     */
    private static void resetIfUserChanged() {
        String sdkUserId = ChatManager.Instance().getUserId();
        if (!TextUtils.equals(cachedUserId, sdkUserId)) {
            cachedUserId = sdkUserId;
            identities.clear();
        }
    }

    static synchronized void addListener(IdentityChangeListener listener) {
        listeners.add(new WeakReference<>(listener));
    }

    /**
     * Returns null for an empty user or an entry aged five minutes or more, and the stale entry is
     * evicted as it is read.
     */
    public static synchronized GroupIdentitySync.GroupIdentity getIdentity(String groupId) {
        resetIfUserChanged();
        if (TextUtils.isEmpty(cachedUserId)) return null;
        CachedIdentity entry = identities.get(groupId);
        if (entry != null &&
                System.currentTimeMillis() - entry.cachedAt >= 5 * 60 * 1000L) {
            identities.remove(groupId);
            entry = null;
        }
        return entry == null ? null : entry.identity;
    }

    /**
     * The key is removed before it is put again, so a refreshed group moves to the end of
     * insertion order and eviction drops the oldest writes first. Example: a 129th group evicts
     * the one written longest ago.
     */
    static void putIdentity(String userId, String groupId, GroupIdentitySync.GroupIdentity identity) {
        if (identity == null || TextUtils.isEmpty(userId) || TextUtils.isEmpty(groupId)) return;
        synchronized (GroupIdentityStore.class) {
            resetIfUserChanged();
            if (!TextUtils.equals(userId, cachedUserId)) return;
            identities.remove(groupId);
            identities.put(groupId, new CachedIdentity(identity));
            while (identities.size() > MAX_GROUPS) {
                identities.remove(identities.keySet().iterator().next());
            }
        }
        // The user is checked again on the main thread, so a notice posted before a user switch is
        // dropped. Listeners are copied under the lock and called outside it, so a callback can
        // reach back into this store without changing the list while it is being read.
        mainHandler.post(() -> {
            List<IdentityChangeListener> activeListeners = new ArrayList<>();
            synchronized (GroupIdentityStore.class) {
                resetIfUserChanged();
                if (!TextUtils.equals(userId, cachedUserId)) return;
                Iterator<WeakReference<IdentityChangeListener>> iterator = listeners.iterator();
                while (iterator.hasNext()) {
                    IdentityChangeListener active = iterator.next().get();
                    if (active == null) iterator.remove();
                    else activeListeners.add(active);
                }
            }
            for (IdentityChangeListener active : activeListeners) active.changed(groupId);
        });
    }

    static synchronized void removeListener(IdentityChangeListener listener) {
        // Also prunes references whose listener has already been collected.
        listeners.removeIf(reference -> reference.get() == null || reference.get() == listener);
    }

    public interface IdentityChangeListener {
        void changed(String groupId);
    }

    private static final class CachedIdentity {
        final GroupIdentitySync.GroupIdentity identity;
        final long cachedAt = System.currentTimeMillis();

        CachedIdentity(GroupIdentitySync.GroupIdentity identity) {
            this.identity = identity;
        }
    }
}
