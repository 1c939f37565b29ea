/*
 * Keeps a process-wide, per-group cache of member roles, owner uid, aliases, an adminFlag and a
 * display string, and runs instances that refresh it for one group each. start calls refresh,
 * which takes a fetch token from the shared TokenGate and fires three requests under it: group
 * capabilities, group info (which may lead to a tribe lookup) and paged member lists. Every
 * callback rechecks the token and the signed-in account before writing. Static state is guarded by
 * the class lock and is wiped whenever the user id plus IM token key changes. After each write,
 * the live instances for that group are notified on the main thread.
 */
package com.jalrino.talk.ui.role;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.selbelia.mpImSdk.DataBase.Entities.GroupDB;
import com.selbelia.mpImSdk.DataBase.Entities.GroupMemberDb;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.selbelia.mpImSdk.Remote.GetGroupInfoWithMemberTotalCallBack;
import com.jalrino.talk.app.AppApplication;
import com.jalrino.talk.ui.account.AppPrefs;
import com.jalrino.talk.ui.design.TribeLevelCatalogs;
import com.jalrino.talk.ui.management.ManagementRepository;
import com.jalrino.talk.ui.team.tribeapi.TribeApi;
import com.netease.nim.uikit.cache.TeamDataCache;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GroupRoleCache {
    /**
     * A single 45 s TTL governs role entries, member lists, the admin flag and the display string,
     * each measured from its own timestamp.
     */
    private static final long CACHE_TTL_MS = 45000;

    /**
     * Insertion-ordered, so getOrCreateEntry can evict the earliest-inserted group once 128 are
     * held.
     */
    private static final Map<String, RoleEntry> groupCache = new LinkedHashMap<>();
    /**
     * Instances are registered in the constructor and removed in release; notifyListeners walks a
     * copy of this set.
     */
    private static final Set<GroupRoleCache> liveInstances = new HashSet<>();
    private static String currentAccountKey;
    /**
     * Shared by all instances: it tracks in-flight fetch tokens and the invalidation stamps
     * returned by tokenFor.
     */
    private static final TokenGate tokenGate = new TokenGate();

    /**
     * Returns the group's invalidation stamp, or the last reset stamp, which callers pass back to
     * cacheMembers. Syncing the account first means a changed account yields the new reset stamp.
     */
    public static synchronized long tokenFor(String groupId) {
        syncAccountKey();
        return tokenGate.tokenOf(groupId);
    }

    public static final class RoleEntry {
        public Boolean adminFlag;
        public String adminDisplay;
        public String ownerUid;
        final Map<String, Integer> roleByUid = new HashMap<>();
        final Map<String, String> aliasByUid = new HashMap<>();
        final Set<String> memberUids = new HashSet<>();
        long membersLoadedAt;
        /**
         * Token of the member fetch that last saw an owner row; refresh compares it so group info
         * does not overwrite that owner.
         */
        long fetchToken;
        final Map<String, Long> touchedAt = new HashMap<>();
        long updatedAt;
        long validatedAt;
        long syncedAt;

        /**
         * True only within 45 s of the last cacheRoles load, and only when the uid was in that
         * load and still has a live role. A role-2 uid that differs from ownerUid therefore fails.
         */
        public boolean isMember(String uid) {
            return System.currentTimeMillis() - membersLoadedAt < CACHE_TTL_MS && memberUids.contains(uid) && getRole(uid) != null;
        }

        public String getAlias(String uid) {
            return aliasByUid.get(uid);
        }

        public Integer getRole(String uid) {
            Long touched = touchedAt.get(uid);
            Integer role = roleByUid.get(uid);
            // A role expires 45 s after its uid was last touched, even when the entry as a whole
            // is fresher.
            if (touched == null || System.currentTimeMillis() - touched >= CACHE_TTL_MS) return null;
            // An owner role only counts for the uid currently recorded as owner
            if (role != null && role == 2 && (ownerUid == null || !Objects.equals(ownerUid, uid))) return null;
            return role;
        }
    }

    public interface OnCacheChangeListener { void onChanged(); }

    /**
     * Clears adminFlag and adminDisplay once validatedAt is 45 s old, and adminDisplay alone once
     * syncedAt is 45 s old, then hides the entry entirely if updatedAt is 45 s old. The clearing
     * mutates the stored entry, so it persists even after updatedAt is renewed.
     */
    public static synchronized RoleEntry getCacheEntry(String groupId) {
        syncAccountKey();
        RoleEntry entry = groupCache.get(groupId);
        if (entry != null && System.currentTimeMillis() - entry.validatedAt >= CACHE_TTL_MS) {
            entry.adminFlag = null;
            entry.adminDisplay = null;
        }
        if (entry != null && System.currentTimeMillis() - entry.syncedAt >= CACHE_TTL_MS) entry.adminDisplay = null;
        return entry == null || System.currentTimeMillis() - entry.updatedAt >= CACHE_TTL_MS ? null : entry;
    }

    /**
     * Removing the entry and stamping a new invalidation token makes later cacheMembers calls that
     * carry an older tokenFor value fail.
     */
    public static synchronized void invalidate(String groupId) {
        syncAccountKey();
        groupCache.remove(groupId);
        tokenGate.invalidate(groupId);
        notifyListeners(groupId);
    }

    /**
     * Copies the instance set under the lock, then posts to each matching instance's handler
     * without holding it. The posted check drops delivery for released instances and for instances
     * created under a different user or IM token.
     */
    private static void notifyListeners(String groupId) {
        GroupRoleCache[] snapshot;
        synchronized (GroupRoleCache.class) {
            snapshot = liveInstances.toArray(new GroupRoleCache[0]);
        }
        for (GroupRoleCache cache : snapshot) {
            if (!TextUtils.equals(groupId, cache.groupId)) continue;
            cache.mainHandler.post(() -> {
                if (cache.destroyed || cache.listener == null) return;
                if (!TextUtils.equals(cache.userId, ChatManager.Instance().getUserId())) return;
                if (!Objects.equals(cache.accountKey, AppPrefs.getImTokenRaw())) return;
                cache.listener.onChanged();
            });
        }
    }

    /**
     * Combines user id and raw IM token, so a change in either counts as a new account.
     */
    private static String cacheKey() {
        return ChatManager.Instance().getUserId() + "|" + AppPrefs.getImTokenRaw();
    }

    /**
     * With 128 groups cached, the first key in insertion order is removed before adding; the 129th
     * distinct group evicts the first one added.
     */
    private static RoleEntry getOrCreateEntry(String groupId) {
        syncAccountKey();
        RoleEntry entry = groupCache.get(groupId);
        if (entry == null) {
            // Evict the oldest entry once the cache is full
            if (groupCache.size() >= 128) groupCache.remove(groupCache.keySet().iterator().next());
            entry = new RoleEntry();
            groupCache.put(groupId, entry);
        }
        return entry;
    }

    /**
     * Reschedules itself every 30 s while active, using a non-forced refresh so the TokenGate
     * refresh window can skip the fetch.
     */
    private final Runnable refreshTask = new Runnable() {
        @Override public void run() {
            if (!active || destroyed) return;
            refresh(false);
            mainHandler.postDelayed(this, 30000);
        }
    };

    void notifyCurrentGroup() {
        notifyListeners(groupId);
    }

    final String groupId;
    final String userId;
    /**
     * IM token captured at construction. refresh and listener delivery stop once it no longer
     * matches the current token.
     */
    private final String accountKey;
    private OnCacheChangeListener listener;
    private boolean active;
    private boolean destroyed;
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Captures the user id and IM token now; nothing is fetched until start is called.
     */
    public GroupRoleCache(String groupId, OnCacheChangeListener listener) {
        this.groupId = groupId;
        this.listener = listener;
        this.userId = ChatManager.Instance().getUserId();
        this.accountKey = AppPrefs.getImTokenRaw();
        synchronized (GroupRoleCache.class) {
            liveInstances.add(this);
        }
    }

    /**
     * Stops the periodic task but leaves the instance registered, so it still receives change
     * notifications and start can resume it.
     */
    public void stop() {
        active = false;
        mainHandler.removeCallbacks(refreshTask);
    }

    /**
     * Ignored for another account or an empty group id. Sets the flag and display together and
     * stamps all three timestamps, so both survive getCacheEntry for another 45 s.
     */
    public static synchronized void cacheAdminInfo(String accountUid, String groupId, boolean admin, String display) {
        if (!TextUtils.equals(accountUid, ChatManager.Instance().getUserId()) || TextUtils.isEmpty(groupId)) return;
        RoleEntry entry = getOrCreateEntry(groupId);
        entry.adminFlag = admin; entry.adminDisplay = display; entry.syncedAt = entry.validatedAt = entry.updatedAt = System.currentTimeMillis();
        notifyListeners(groupId);
    }

    /**
     * A forced refresh skips the 30 s refresh window but not the 15 s guard on an active fetch.
     * Removing the pending task first keeps two timers from chaining.
     */
    public void start() {
        if (destroyed) return;
        active = true;
        mainHandler.removeCallbacks(refreshTask);
        refresh(true);
        mainHandler.postDelayed(refreshTask, 30000);
    }

    /**
     * When the flag flips, the old display is cleared and syncedAt zeroed so getCacheEntry keeps
     * it null. When the flag is unchanged the display stays, but syncedAt is not renewed, so the
     * display still expires on its own schedule.
     */
    public static synchronized void cacheAdminState(String accountUid, String groupId, boolean admin) {
        if (!TextUtils.equals(accountUid, ChatManager.Instance().getUserId()) || TextUtils.isEmpty(groupId)) return;
        RoleEntry entry = getOrCreateEntry(groupId);
        if (!Objects.equals(entry.adminFlag, admin)) {
            entry.adminDisplay = null;
            entry.syncedAt = 0;
        }
        entry.adminFlag = admin;
        entry.updatedAt = entry.validatedAt = System.currentTimeMillis();
        notifyListeners(groupId);
    }

    /**
     * Accepts only when the uid and IM token are current and the token equals tokenOf for the
     * group, that is, the stamp tokenFor returned since the last invalidate or account change.
     */
    public static synchronized boolean isTokenValid(String accountUid, String accountKey, String groupId, long token) {
        syncAccountKey();
        return TextUtils.equals(accountUid, ChatManager.Instance().getUserId())
                && Objects.equals(accountKey, AppPrefs.getImTokenRaw())
                && tokenGate.matches(groupId, token);
    }

    /**
     * Skips rows for another group or with an empty mid. Members with status 2 or a type outside
     * 0..2 lose their role; the rest get their type and a fresh touch time. memberUids is left
     * alone, so isMember is unaffected.
     */
    public static synchronized void cacheMembers(String accountUid, String accountKey,
                                                 String groupId, long token,
                                                 List<GroupMemberDb> members) {
        if (!isTokenValid(accountUid, accountKey, groupId, token) || members == null) return;
        RoleEntry entry = getOrCreateEntry(groupId);
        for (GroupMemberDb member : members) {
            if (member == null || !TextUtils.equals(groupId, member.getGid()) || TextUtils.isEmpty(member.getMid())) continue;
            if (member.getStatus() == 2 || member.getType() < 0 || member.getType() > 2) {
                entry.roleByUid.remove(member.getMid());
                continue;
            }
            entry.roleByUid.put(member.getMid(), member.getType());
            entry.touchedAt.put(member.getMid(), System.currentTimeMillis());
        }
        entry.updatedAt = System.currentTimeMillis();
        notifyListeners(groupId);
    }

    public static synchronized void cacheRoles(String accountUid, String accountKey,
                                               String groupId,
                                               JSONArray roles) {
        if (roles == null || !TextUtils.equals(accountUid, ChatManager.Instance().getUserId())
                || !Objects.equals(accountKey, AppPrefs.getImTokenRaw())) return;
        // memberUids is rebuilt from this list alone, even when the list is empty, while roleByUid
        // keeps earlier roles. membersLoadedAt restarts the 45 s isMember window.
        RoleEntry entry = getOrCreateEntry(groupId); entry.memberUids.clear(); long now = System.currentTimeMillis();
        entry.membersLoadedAt = now;
        for (int i = 0; i < roles.length(); i++) {
            JSONObject row = roles.optJSONObject(i); if (row == null) continue;
            // Rows with an empty uid or a role outside 0..2 are skipped; a missing role reads as
            // -1. Each role-2 row becomes the owner, so the last one wins.
            String uid = row.optString("uid"); int role = row.optInt("role", -1);
            if (uid.isEmpty() || role < 0 || role > 2) continue;
            entry.memberUids.add(uid); entry.roleByUid.put(uid, role); entry.touchedAt.put(uid, now); if (role == 2) entry.ownerUid = uid;
        } entry.updatedAt = now; notifyListeners(groupId);
    }

    /**
     * Checks that this instance's token still holds the group slot and that the account has not
     * changed since construction; every fetch callback gates on this.
     */
    boolean isCurrentToken(long token) {
        synchronized (GroupRoleCache.class) {
            syncAccountKey();
            return tokenGate.isHeld(groupId, token)
                    && TextUtils.equals(userId, ChatManager.Instance().getUserId())
                    && Objects.equals(accountKey, AppPrefs.getImTokenRaw());
        }
    }

    /**
     * Does nothing for a released instance, for empty ids, or once the account has changed since
     * construction.
     */
    public void refresh(boolean force) {
        if (destroyed || TextUtils.isEmpty(groupId) || TextUtils.isEmpty(userId)
                || !Objects.equals(accountKey, AppPrefs.getImTokenRaw())
                || !TextUtils.equals(userId, ChatManager.Instance().getUserId())) return;
        long token;
        synchronized (GroupRoleCache.class) {
            syncAccountKey();
            token = tokenGate.tryAcquire(groupId, System.currentTimeMillis(), force);
        }
        // Zero means a fetch is in flight or started recently; listeners are still notified so
        // they re-read the cache.
        if (token == 0) {
            notifyCurrentGroup();
            return;
        }
        // The capabilities result is not stored here; the callback only notifies, and only while
        // the token is current.
        ManagementRepository.getOrCreate(AppApplication.getInstance()).fetchGroupCapabilities(groupId, (capabilities, error) -> {
            if (isCurrentToken(token)) notifyCurrentGroup();
        });
        ChatManager.Instance().getGroupInfo(true, groupId, new GetGroupInfoWithMemberTotalCallBack() {
            @Override public void onSuccess(GroupDB group, int total) {
                mainHandler.post(() -> {
                    if (!isCurrentToken(token) || group == null || !TextUtils.equals(groupId, group.getGroup_id())) return;
                    // Without a loaded catalog revision the level lookup is skipped; a negative
                    // total is passed as null.
                    long revision = TribeLevelCatalogs.getCatalog().revision;
                    TribeLevelCatalogs.LevelRange level = revision > 0
                            ? TribeLevelCatalogs.lookupLevel(total >= 0 ? total : null) : null;
                    // A resolved level stores the tribe flag with its level code and renews the
                    // display; otherwise only the flag is stored.
                    if (level != null) {
                        cacheAdminInfo(userId, groupId,
                                TeamDataCache.getInstance().isTribe(group.getRemoteExt()), level.levelCode);
                    } else {
                        cacheAdminState(userId, groupId,
                                TeamDataCache.getInstance().isTribe(group.getRemoteExt()));
                    }
                    RoleEntry entry = getCacheEntry(groupId);
                    // Leaves the owner alone when a member page under this same token already set
                    // it from a role-2 row. A null entry, meaning updatedAt is stale, is also
                    // skipped.
                    if (entry != null && entry.fetchToken != token) {
                        entry.ownerUid = group.getOwner();
                    }
                    notifyCurrentGroup();
                    // Only a true flag triggers the tribe request, which carries the same token
                    // into TribeDataCallback.
                    boolean tribe = Boolean.TRUE.equals(entry != null ? entry.adminFlag : null);
                    if (tribe) {
                        TribeApi.getTribeInfo(groupId, new TribeDataCallback(GroupRoleCache.this, token));
                    }
                });
            }
            @Override public void onFail(int error, String message) {}
        });
        // Member paging starts at page 1 alongside the group info request, under the same token.
        fetchMembersPage(token, 1);
    }

    private void fetchMembersPage(long token, int page) {
        try {
            // Requests 100 members per page; a JSON error while building the body ends the fetch
            // in the catch below.
            JSONObject body = ManagementRepository.singleJson("gid", groupId).put("list", "members").put("page", page).put("pageSize", 100);
            ManagementRepository.getOrCreate(AppApplication.getInstance()).runGroupAction("members", body, (data, err) -> {
                // A stale response neither writes nor releases, because a newer fetch owns the
                // slot.
                if (!isCurrentToken(token)) return;
                JSONArray roles = data == null ? null : data.optJSONArray("items");
                // An error, a mismatched gid or missing items ends the fetch. The token is
                // released so the next refresh only waits out the refresh window, and listeners
                // are notified.
                if (err != null || data == null || !TextUtils.equals(groupId, data.optString("gid")) || roles == null) {
                    tokenGate.release(groupId, token);
                    notifyCurrentGroup();
                    return;
                }
                boolean visible = false;
                synchronized (GroupRoleCache.class) {
                if (!isCurrentToken(token)) return;
                RoleEntry entry = getOrCreateEntry(groupId);
                // System admin rows from the same response rebuild memberUids through cacheRoles,
                // which also notifies.
                cacheRoles(userId, accountKey, groupId, data.optJSONArray("systemAdminMembers"));
                for (int j = 0; j < roles.length(); j++) {
                    JSONObject row = roles.optJSONObject(j);
                    if (row == null || !row.has("role") || TextUtils.isEmpty(row.optString("uid"))) continue;
                    int type = row.optInt("role", 99); String uid = row.optString("uid");
                    // A banned row, or a role outside 0..2, drops the uid's role; a non-numeric
                    // role reads as 99.
                    if (type >= 0 && type <= 2 && !row.optBoolean("banned")) {
                        entry.roleByUid.put(uid, type);
                        entry.touchedAt.put(uid, System.currentTimeMillis());
                        if (type == 2) { entry.ownerUid = uid; entry.fetchToken = token; }
                        // displayName is preferred and alias is the fallback; the literal text
                        // "null" is treated as absent.
                        String alias = row.optString("displayName", row.optString("alias"));
                        if (!TextUtils.isEmpty(alias) && !"null".equals(alias)) {
                            entry.aliasByUid.put(uid, alias);
                        }
                        if (type == 0) visible = true;
                    } else entry.roleByUid.remove(uid);
                }
                // Example: with total 250 and only admins on full pages, page 1 leads to page 2
                // (100 < 250), then page 2 leads to page 3 (200 < 250). Page 3 holds 50 rows,
                // which ends paging and releases the token.
                entry.updatedAt = System.currentTimeMillis();
                }
                notifyCurrentGroup();
                // Keep paging only while full pages hold no plain members
                if (!visible && roles.length() == 100 && page * 100L < data.optLong("total")) fetchMembersPage(token, page + 1);
                else tokenGate.release(groupId, token);
            });
        } catch (JSONException ignored) {
            // Only building the request body can throw here; the fetch then ends the same way as a
            // failed response.
            tokenGate.release(groupId, token);
            notifyCurrentGroup();
        }
    }

    /**
     * Unlike stop, this is final. The instance is unregistered and every pending post, including
     * queued listener deliveries, is removed; start does nothing afterwards.
     */
    public void release() {
        stop();
        destroyed = true;
        listener = null;
        synchronized (GroupRoleCache.class) {
            liveInstances.remove(this);
        }
        mainHandler.removeCallbacksAndMessages(null);
    }

    // Drops all cached state when the signed-in account changes
    private static void syncAccountKey() {
        // A changed key clears every entry and resets the gate before the cache is read or
        // written, so no data from the previous account survives.
        String key = cacheKey();
        if (!Objects.equals(currentAccountKey, key)) {
            currentAccountKey = key;
            groupCache.clear();
            tokenGate.reset(key);
        }
    }
}
