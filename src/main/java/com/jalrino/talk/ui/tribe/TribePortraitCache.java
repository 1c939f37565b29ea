/*
 * Caches tribe portrait URLs for the current server address and signed-in user in a map capped at
 * 256 entries, mirrored to SharedPreferences. Reads and writes first run ensureLoaded, which spots
 * a change of user or base URL, drops memory and reloads only that scope's stored keys. Each entry
 * takes a rising sequence number from a shared generation counter, so callers can detect writes
 * made after they read getGeneration. Writes notify weakly held listeners later on the main
 * thread, skipping the notice if the user has changed in between.
 */
package com.jalrino.talk.ui.tribe;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.selbelia.mpImSdk.Remote.ChatManager;
import com.jalrino.common.baseapp.BaseApplication;
import com.jalrino.talk.ui.api.ApiUrls;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TribePortraitCache {
    private static final String PREFS_NAME = "im_tribe_portraits_v1";
    private static final int MAX_ENTRIES = 256;

    public interface PortraitListener {
        void onPortraitChanged(String tribeId);
    }

    private static final class CacheEntry {
        final String value;
        final long createdAt = System.currentTimeMillis();
        final long sequence;

        CacheEntry(String value) {
            this.value = value;
            // Incremented under the class lock, since entries are only built in ensureLoaded and
            // putPortrait, both reached while holding it.
            this.sequence = ++generation;
        }
    }

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Insertion-ordered, and putPortrait removes before putting, so a rewritten key moves to the
     * end and the first key is the least recently written.
     */
    private static final LinkedHashMap<String, CacheEntry> entries = new LinkedHashMap<>();
    /**
     * Weak references, so an unremoved listener is not kept alive; cleared slots are pruned on
     * notify and in removeListener.
     */
    private static final List<WeakReference<PortraitListener>> listeners = new ArrayList<>();
    private static String userKey;
    private static String keyPrefix;
    private static boolean loaded;
    private static long generation;

    private TribePortraitCache() {
    }

    private static void ensureLoaded() {
        // Example prefix: base URL "ab" and user "c" give "2:ab1:c|"; with no user the prefix is
        // null.
        String currentUserKey = ChatManager.Instance().getUserId();
        // 键前缀按长度编码地址和用户，避免不同组合拼出相同前缀
        String currentKeyPrefix = TextUtils.isEmpty(currentUserKey) ? null
                : ApiUrls.baseUrl.length() + ":" + ApiUrls.baseUrl + currentUserKey.length() + ":" + currentUserKey + "|";
        // A change of user or base URL discards all in-memory entries and forces a reload for the
        // new scope.
        boolean scopeChanged = !TextUtils.equals(userKey, currentUserKey) || !TextUtils.equals(keyPrefix, currentKeyPrefix);
        if (scopeChanged) {
            userKey = currentUserKey;
            keyPrefix = currentKeyPrefix;
            entries.clear();
            loaded = false;
        }
        // With no user there is no prefix, so nothing loads and loaded stays false, which means
        // the next call retries.
        if (loaded || keyPrefix == null) {
            return;
        }
        SharedPreferences preferences = openPrefs();
        if (preferences == null) {
            return;
        }
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            // Keys of other users or servers share the same file and are skipped by prefix.
            if (!entry.getKey().startsWith(keyPrefix) || !(entry.getValue() instanceof String)) {
                continue;
            }
            String tribeId = entry.getKey().substring(keyPrefix.length());
            String value = (String) entry.getValue();
            if (!TextUtils.isEmpty(tribeId) && !TextUtils.isEmpty(value)) {
                entries.put(tribeId, new CacheEntry(value));
            }
            // Loading stops at 256 entries; which keys are kept follows the preferences map's
            // iteration order.
            if (entries.size() >= MAX_ENTRIES) {
                break;
            }
        }
        loaded = true;
    }

    public static synchronized long getGeneration() {
        ensureLoaded();
        return generation;
    }

    private static SharedPreferences openPrefs() {
        Context appContext = BaseApplication.getAppContext();
        return appContext == null ? null
                : appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized String getPortrait(String tribeId) {
        ensureLoaded();
        // Without a signed-in user every lookup misses.
        if (TextUtils.isEmpty(userKey)) {
            return null;
        }
        CacheEntry entry = entries.get(tribeId);
        return entry == null ? null : entry.value;
    }

    public static void putPortrait(String tribeId, String photoUrl) {
        if (TextUtils.isEmpty(tribeId) || TextUtils.isEmpty(photoUrl)) {
            return;
        }
        String owner;
        synchronized (TribePortraitCache.class) {
            ensureLoaded();
            // Skips when there is no user or the same URL is already stored, so unchanged data
            // causes no write and no listener call.
            if (TextUtils.isEmpty(userKey) || TextUtils.equals(getPortrait(tribeId), photoUrl)) {
                return;
            }
            owner = userKey;
            entries.remove(tribeId);
            entries.put(tribeId, new CacheEntry(photoUrl));
            // Evicts from the front until at most 256 remain, which normally removes a single
            // entry.
            while (entries.size() > MAX_ENTRIES) {
                entries.remove(entries.keySet().iterator().next());
            }
            persist(tribeId, photoUrl);
        }
        // The owner check drops the notice if the user changed before it ran. Listeners are copied
        // under the lock but called outside it, so they may call back into the cache.
        mainHandler.post(() -> {
            List<PortraitListener> targets = new ArrayList<>();
            synchronized (TribePortraitCache.class) {
                ensureLoaded();
                if (!TextUtils.equals(owner, userKey)) {
                    return;
                }
                Iterator<WeakReference<PortraitListener>> iterator = listeners.iterator();
                while (iterator.hasNext()) {
                    PortraitListener listener = iterator.next().get();
                    if (listener == null) {
                        iterator.remove();
                    } else {
                        targets.add(listener);
                    }
                }
            }
            for (PortraitListener target : targets) {
                target.onPortraitChanged(tribeId);
            }
        });
    }

    public static synchronized void putPortraitIfNewer(String tribeId, String photoUrl, long observedGeneration) {
        ensureLoaded();
        CacheEntry entry = entries.get(tribeId);
        // Example: the caller read generation 10, then another write stored this tribe with
        // sequence 11, so the caller's older result is dropped. A missing entry, or one with
        // sequence 10 or lower, is overwritten.
        if (entry != null && entry.sequence > observedGeneration) {
            return;
        }
        putPortrait(tribeId, photoUrl);
    }

    private static void persist(String tribeId, String photoUrl) {
        SharedPreferences preferences = openPrefs();
        if (preferences == null || keyPrefix == null) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit()
                .putString(keyPrefix + tribeId, photoUrl);
        for (String key : preferences.getAll().keySet()) {
            // Removes this scope's stored keys that are no longer in memory, so evicted entries
            // also leave the file; the key just written stays because it is in entries.
            if (key.startsWith(keyPrefix) && !entries.containsKey(key.substring(keyPrefix.length()))) {
                editor.remove(key);
            }
        }
        // apply writes asynchronously; memory is already updated by this point.
        editor.apply();
    }

    public static synchronized void removeListener(PortraitListener listener) {
        listeners.removeIf(reference -> reference.get() == null || reference.get() == listener);
    }

    static synchronized long getEntrySequence(String tribeId) {
        ensureLoaded();
        CacheEntry entry = entries.get(tribeId);
        // 0 means no entry for this tribe.
        return entry == null ? 0L : entry.sequence;
    }

    public static synchronized void addListener(PortraitListener listener) {
        listeners.add(new WeakReference<>(listener));
    }
}
