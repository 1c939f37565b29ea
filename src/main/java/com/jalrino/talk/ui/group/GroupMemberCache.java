/*
 * Keeps a process-wide cache per group of member roles, nicknames, owner id, an admin flag and a
 * level code, and clears it whenever the signed-in user id or IM token changes. Each instance
 * serves one group: refresh takes a request id from the throttle and loads group info and member
 * pages in parallel. Replies are written into the shared map only while that id is still current.
 * Static writers call notifyChanged, which posts to every live instance of the same group; the
 * class lock guards the shared map and the instance set.
 */
package com.jalrino.talk.ui.group;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.selbelia.mpImSdk.DataBase.Entities.GroupDB;
import com.selbelia.mpImSdk.DataBase.Entities.GroupMemberDb;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.selbelia.mpImSdk.Remote.GetGroupInfoWithMemberTotalCallBack;
import com.jalrino.talk.ui.api.UserPrefs;
import com.jalrino.talk.ui.design.TribeLevelCatalog;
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

/**
 * 群成员 / 群信息缓存。
 * <p>
 * 按 {@code groupId} 缓存成员角色、昵称、群主与部落等级，缓存随当前用户与登录凭证切换而清空；
 * 实例定时刷新所属群的数据，并在数据变化时通知同群的监听者。
 */
public final class GroupMemberCache {

    /**
     * Entries older than 45 seconds count as absent; this is longer than the 30-second poll, so a
     * polling group normally reloads before its entry expires.
     */
    private static final long CACHE_TTL_MS = 45_000L;
    /**
     * Insertion-ordered, so when obtainEntry reaches 128 entries it evicts the group that was
     * added earliest.
     */
    private static final Map<String, GroupRecord> cache = new LinkedHashMap<>();
    /**
     * Hands out request ids per group; every path that ends a request returns its id through
     * release.
     */
    private static final TribeRequestThrottle store = new TribeRequestThrottle();
    private static final Set<GroupMemberCache> liveInstances = new HashSet<>();
    /**
     * Last seen "userId|token" pair, compared by ensureScope on each access.
     */
    private static String cachedScope;

    public interface GroupChangeListener {
        void onChanged();
    }

    public static final class GroupRecord {
        /**
         * Boxed so that null can mean unknown; getEntry resets it to null once the info timestamp
         * expires.
         */
        public Boolean admin;
        /**
         * Holds the level code written by saveRoleState; it is nulled when either the info
         * timestamp or the owner timestamp expires.
         */
        public String owner;
        public String ownerId;
        /**
         * Request id of the member page that last set ownerId, so a group-info reply of the same
         * request does not overwrite it.
         */
        long ownerSince;
        long membersLoadedAt;
        long infoLoadedAt;
        long ownerLoadedAt;
        final Map<String, Integer> memberRoles = new HashMap<>();
        final Map<String, String> nicknames = new HashMap<>();
        final Map<String, Long> memberTimes = new HashMap<>();

        /** 成员昵称，未缓存时为 null。 */
        public String nicknameOf(String userId) {
            return nicknames.get(userId);
        }

        /** 成员角色；超过有效期或群主身份未确认时为 null。 */
        public Integer roleOf(String userId) {
            // Example: at now=100,000 a member stored at 50,000 is 50,000 ms old, which is past
            // the 45,000 TTL, so the result is null. A role of 2 counts only for the user recorded
            // in ownerId; for anyone else it yields null.
            Long ts = memberTimes.get(userId);
            Integer role = memberRoles.get(userId);
            long now = System.currentTimeMillis();
            if (ts == null || now - ts >= CACHE_TTL_MS) {
                return null;
            }
            if (role == null || role != 2) {
                return role;
            }
            return ownerId != null && Objects.equals(ownerId, userId) ? role : null;
        }
    }

    /**
     * Nulled on release, so notifications already posted no longer reach it.
     */
    private GroupChangeListener listener;
    final String groupId;
    final String userId;
    /**
     * Snapshot of the IM token taken at construction. refresh, isFresh and the notification tasks
     * compare it with the current token and do nothing if it changed.
     */
    private final String scopeKey;
    private boolean active;
    private boolean released;
    final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reschedules itself on each run, forming a single 30-second chain while active; stopRefresh
     * or release breaks the chain by removing it.
     */
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (!active || released) {
                return;
            }
            refresh(false);
            handler.postDelayed(this, 30_000L);
        }
    };

    public GroupMemberCache(String gid, GroupChangeListener listener) {
        this.groupId = gid;
        this.listener = listener;
        this.userId = ChatManager.Instance().getUserId();
        this.scopeKey = UserPrefs.getImToken();
        // Registered at once, so the instance gets notifications even before startRefresh; only
        // release removes it.
        synchronized (GroupMemberCache.class) {
            liveInstances.add(this);
        }
    }

    /**
     * An async reply is applied only if its id is still the throttle's valid token for the group
     * and neither the user id nor the token changed. ensureScope runs first, so a user switch also
     * resets the throttle.
     */
    boolean isFresh(long requestId) {
        synchronized (GroupMemberCache.class) {
            ensureScope();
            return store.isTokenValid(groupId, requestId)
                    && TextUtils.equals(userId, ChatManager.Instance().getUserId())
                    && Objects.equals(scopeKey, UserPrefs.getImToken());
        }
    }

    public static synchronized GroupRecord getEntry(String gid) {
        ensureScope();
        GroupRecord entry = cache.get(gid);
        // Expiry happens in stages. Stale info drops the admin flag and level code but keeps the
        // members; only stale members make the whole entry unavailable. Example: info loaded 50 s
        // ago and members 10 s ago returns the entry with admin and owner null.
        if (entry != null && System.currentTimeMillis() - entry.infoLoadedAt >= CACHE_TTL_MS) {
            entry.admin = null;
            entry.owner = null;
        }
        if (entry != null && System.currentTimeMillis() - entry.ownerLoadedAt >= CACHE_TTL_MS) {
            entry.owner = null;
        }
        if (entry == null || System.currentTimeMillis() - entry.membersLoadedAt >= CACHE_TTL_MS) {
            return null;
        }
        return entry;
    }

    public static synchronized void saveAdminFlag(String uid, String gid, boolean admin) {
        // Writes for any user other than the signed-in one, or with an empty group id, are
        // ignored.
        if (!TextUtils.equals(uid, ChatManager.Instance().getUserId()) || TextUtils.isEmpty(gid)) {
            return;
        }
        GroupRecord entry = obtainEntry(gid);
        // When the flag flips, the stored level code is dropped and its timestamp zeroed, so
        // getEntry reports it absent until saveRoleState sets it again.
        if (!Objects.equals(entry.admin, admin)) {
            entry.owner = null;
            entry.ownerLoadedAt = 0;
        }
        entry.admin = admin;
        entry.infoLoadedAt = System.currentTimeMillis();
        // Also refreshes membersLoadedAt, so getEntry returns this entry even before any member
        // page has arrived.
        entry.membersLoadedAt = entry.infoLoadedAt;
        notifyChanged(gid);
    }

    public static synchronized void saveRoleState(String uid, String gid, boolean admin, String levelCode) {
        if (!TextUtils.equals(uid, ChatManager.Instance().getUserId()) || TextUtils.isEmpty(gid)) {
            return;
        }
        GroupRecord entry = obtainEntry(gid);
        entry.admin = admin;
        entry.owner = levelCode;
        entry.infoLoadedAt = System.currentTimeMillis();
        entry.ownerLoadedAt = entry.infoLoadedAt;
        entry.membersLoadedAt = entry.infoLoadedAt;
        notifyChanged(gid);
    }

    public static synchronized long getCachedTime(String gid) {
        ensureScope();
        return store.currentSequence(gid);
    }

    /**
     * Three checks must all pass: the caller's user id and token must equal the current ones, and
     * requestId must match the throttle's sequence for the group.
     */
    public static synchronized boolean isCacheValid(String uid, String token, String gid, long requestId) {
        ensureScope();
        return TextUtils.equals(uid, ChatManager.Instance().getUserId())
                && Objects.equals(token, UserPrefs.getImToken())
                && store.matchesSequence(gid, requestId);
    }

    public static synchronized void updateMembers(String uid, String token, String gid, long requestId,
                                                  List<GroupMemberDb> members) {
        if (!isCacheValid(uid, token, gid, requestId) || members == null) {
            return;
        }
        GroupRecord entry = obtainEntry(gid);
        for (GroupMemberDb member : members) {
            // Null members, members of another group and empty member ids are skipped without
            // changing the cache.
            if (member == null || !TextUtils.equals(gid, member.getGid()) || TextUtils.isEmpty(member.getMid())) {
                continue;
            }
            // Status 2, or a type outside 0..2, removes the member's role; its timestamp and
            // nickname stay in place.
            if (member.getStatus() == 2 || member.getType() < 0 || member.getType() > 2) {
                entry.memberRoles.remove(member.getMid());
                continue;
            }
            entry.memberRoles.put(member.getMid(), member.getType());
            entry.memberTimes.put(member.getMid(), System.currentTimeMillis());
        }
        entry.membersLoadedAt = System.currentTimeMillis();
        notifyChanged(gid);
    }

    /**
     * Copies the live instances under the lock, then posts outside it. Each posted task rechecks
     * release, the listener and the user and token snapshot on the main thread, so callbacks meant
     * for a previous account are dropped.
     */
    private static void notifyChanged(String gid) {
        GroupMemberCache[] callbacks;
        synchronized (GroupMemberCache.class) {
            callbacks = liveInstances.toArray(new GroupMemberCache[0]);
        }
        for (GroupMemberCache c : callbacks) {
            if (TextUtils.equals(gid, c.groupId)) {
                c.handler.post(() -> {
                    if (c.released || c.listener == null) {
                        return;
                    }
                    if (!TextUtils.equals(c.userId, ChatManager.Instance().getUserId())
                            || !Objects.equals(c.scopeKey, UserPrefs.getImToken())) {
                        return;
                    }
                    c.listener.onChanged();
                });
            }
        }
    }

    /**
     * Drops the group's entry and its throttle state, then notifies listeners, which will now get
     * null from getEntry.
     */
    public static synchronized void invalidate(String gid) {
        ensureScope();
        cache.remove(gid);
        store.invalidate(gid);
        notifyChanged(gid);
    }

    private static String buildScopeKey() {
        return ChatManager.Instance().getUserId() + "|" + UserPrefs.getImToken();
    }

    private static void ensureScope() {
        String currentScope = buildScopeKey();
        // A change of either user id or token discards every cached group and resets the throttle
        // to the new scope.
        if (!Objects.equals(cachedScope, currentScope)) {
            cachedScope = currentScope;
            cache.clear();
            store.resetKey(currentScope);
        }
    }

    private static GroupRecord obtainEntry(String gid) {
        ensureScope();
        GroupRecord entry = cache.get(gid);
        if (entry == null) {
            // Caps the map at 128 groups; adding a 129th removes the first key in insertion order.
            if (cache.size() >= 128) {
                cache.remove(cache.keySet().iterator().next());
            }
            entry = new GroupRecord();
            cache.put(gid, entry);
        }
        return entry;
    }

    public void startRefresh() {
        if (released) {
            return;
        }
        active = true;
        // Removes any pending tick first, so repeated calls keep exactly one polling chain; the
        // first refresh is forced and later ticks are not.
        handler.removeCallbacks(refreshTask);
        refresh(true);
        handler.postDelayed(refreshTask, 30_000L);
    }

    void notifyGroupChanged() {
        notifyChanged(groupId);
    }

    public void release() {
        stopRefresh();
        released = true;
        listener = null;
        synchronized (GroupMemberCache.class) {
            liveInstances.remove(this);
        }
        // Also drops notification tasks already posted to this handler.
        handler.removeCallbacksAndMessages(null);
    }

    public void stopRefresh() {
        active = false;
        handler.removeCallbacks(refreshTask);
    }

    public void refresh(boolean force) {
        if (released || TextUtils.isEmpty(groupId) || TextUtils.isEmpty(userId)) {
            return;
        }
        // If the account or token changed since construction, this instance stops loading, and a
        // new instance is needed for the new account.
        if (!Objects.equals(scopeKey, UserPrefs.getImToken()) || !TextUtils.equals(userId, ChatManager.Instance().getUserId())) {
            return;
        }
        final long requestId;
        synchronized (GroupMemberCache.class) {
            ensureScope();
            requestId = store.acquireToken(groupId, System.currentTimeMillis(), force);
        }
        // A zero id means the throttle started no request; listeners are still notified so they
        // can redraw from the cache.
        if (requestId == 0) {
            notifyGroupChanged();
            return;
        }
        // Group info and the first member page are requested together, and both replies are
        // checked against requestId.
        ChatManager.Instance().getGroupInfo(true, groupId, new GetGroupInfoWithMemberTotalCallBack() {
            @Override
            public void onSuccess(GroupDB groupInfo, int totalCount) {
                handler.post(() -> {
                    if (!isFresh(requestId)) {
                        return;
                    }
                    if (groupInfo != null && TextUtils.equals(groupId, groupInfo.getGroup_id())) {
                        TribeLevelCatalog.Catalog catalog = TribeLevelCatalog.getCurrent();
                        // A level is looked up by member count only when the catalog revision is
                        // positive; a negative count is passed as null.
                        TribeLevelCatalog.Level level = catalog.revision > 0
                                ? TribeLevelCatalog.levelFor(totalCount >= 0 ? totalCount : null)
                                : null;
                        if (level == null) {
                            // With no level, only the isTribe result is stored as the flag; with a
                            // level, saveRoleState also stores the level code.
                            saveAdminFlag(userId, groupId, TeamDataCache.getInstance().isTribe(groupInfo.getRemoteExt()));
                        } else {
                            saveRoleState(userId, groupId,
                                    TeamDataCache.getInstance().isTribe(groupInfo.getRemoteExt()),
                                    level.code);
                        }
                        GroupRecord entryForScope = getEntry(groupId);
                        // If a member page of this same request already set ownerId from a role-2
                        // member, that value is kept; otherwise the owner from group info is used.
                        if (entryForScope != null && entryForScope.ownerSince != requestId) {
                            entryForScope.ownerId = groupInfo.getOwner();
                        }
                        notifyGroupChanged();
                        // Tribe details are requested only when the stored flag is true, and the
                        // reply is applied through this instance and requestId.
                        if (Boolean.TRUE.equals(entryForScope != null ? entryForScope.admin : null)) {
                            TribeApi.getTribeInfo(groupId, new TribeInfoCallback(new TribeRequest(GroupMemberCache.this), requestId));
                        }
                    }
                });
            }

            @Override
            public void onFail(int errCode, String errMsg) {
            }
        });
        fetchMembersPage(requestId, 1);
    }

    /**
     * Pages hold 100 members, and numbering starts at 1.
     */
    private void fetchMembersPage(long requestId, int page) {
        try {
            ManagementRepository.getOrCreate(com.jalrino.talk.app.AppApplication.getInstance())
                    .runGroupAction("members",
                            ManagementRepository.singleJson("gid", groupId)
                                    .put("list", "members").put("page", page).put("pageSize", 100),
                            (data, error) -> {
                                // A reply for a superseded request or for another account is
                                // dropped without touching the cache.
                                if (!isFresh(requestId)) {
                                    return;
                                }
                                // An error, missing data or a reply for another group ends the
                                // request: the id is released and listeners are notified.
                                if (error != null || data == null || !TextUtils.equals(groupId, data.optString("gid"))) {
                                    store.release(groupId, requestId);
                                    notifyGroupChanged();
                                    return;
                                }
                                JSONArray items = data.optJSONArray("items");
                                if (items == null) {
                                    store.release(groupId, requestId);
                                    notifyGroupChanged();
                                    return;
                                }
                                boolean hasMember = false;
                                synchronized (GroupMemberCache.class) {
                                GroupRecord entry = obtainEntry(groupId);
                                for (int i = 0; i < items.length(); i++) {
                                    JSONObject item = items.optJSONObject(i);
                                    if (item == null || !item.has("role") || TextUtils.isEmpty(item.optString("uid"))) {
                                        continue;
                                    }
                                    // Items without a role were skipped above. A role that is not
                                    // an integer becomes 99 and, like any role outside 0..2 or a
                                    // banned member, removes the uid.
                                    int role = item.optInt("role", 99);
                                    String uid = item.optString("uid");
                                    if (role < 0 || role > 2 || item.optBoolean("banned")) {
                                        entry.memberRoles.remove(uid);
                                        continue;
                                    }
                                    entry.memberRoles.put(uid, role);
                                    entry.memberTimes.put(uid, System.currentTimeMillis());
                                    // A role-2 member becomes the owner and stamps ownerSince with
                                    // this request's id, which protects it from the group-info
                                    // reply.
                                    if (role == 2) {
                                        entry.ownerId = uid;
                                        entry.ownerSince = requestId;
                                    }
                                    // A JSON null displayName falls back to alias. Empty text and
                                    // the literal text "null" are not stored, so an existing
                                    // nickname stays.
                                    String displayName = item.isNull("displayName")
                                            ? item.optString("alias") : item.optString("displayName");
                                    if (!TextUtils.isEmpty(displayName) && !"null".equals(displayName)) {
                                        entry.nicknames.put(uid, displayName);
                                    }
                                    if (role == 0) hasMember = true;
                                }
                                entry.membersLoadedAt = System.currentTimeMillis();
                                }
                                notifyGroupChanged();
                                // Fetching continues only while no role-0 member has been seen,
                                // the page was full and more members remain. Example: with total
                                // 250 and a full first page without role 0, 1*100 < 250, so page 2
                                // is fetched; a 50-item page 3 ends it.
                                if (!hasMember && items.length() == 100
                                        && (long) page * 100 < data.optLong("total")) {
                                    fetchMembersPage(requestId, page + 1);
                                } else {
                                    store.release(groupId, requestId);
                                }
                            });
        } catch (JSONException ignored) {
            store.release(groupId, requestId);
            notifyGroupChanged();
        }
    }

    /**
     * The cache a tribe-info reply belongs to; TribeInfoCallback applies the reply through it.
     */
    static final class TribeRequest {
        /**
         * The instance that the tribe-info reply is applied to.
         */
        final GroupMemberCache cache;

        TribeRequest(GroupMemberCache cache) {
            this.cache = cache;
        }
    }
}
