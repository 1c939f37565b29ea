/*
 * Keeps group management state per actor (the IM user id) in a local SQLite database and keeps it
 * in step with the group management service over HTTP. A single-thread scheduler runs pollAll
 * every second; it picks groups from the IM group table and the priority set and hands each to
 * syncGroupEvents on a four-thread pool, which pulls events after a stored cursor and writes
 * tombstones, hidden ids, clear sequences and the new cursor in one transaction. User actions are
 * first saved as prepared rows in the operations table and then sent by retryOperation, which asks
 * the server about anything already sent before sending it again. Background work captures the
 * actor and session token at call time, and results are dropped on the main thread if either has
 * changed. Changes reach the UI through ChangeListener callbacks posted on the main looper.
 */
package com.jalrino.talk.ui.management;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.selbelia.mpImSdk.DataBase.DBHelper;
import com.selbelia.mpImSdk.DataBase.Entities.GroupDB;
import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.jalrino.talk.ui.cancelaccount.LocalAccountStorage;
import com.jalrino.talk.ui.role.GroupRoleCache;
import com.jalrino.talk.ui.media.ModerationSendQueue;
import com.jalrino.talk.ui.account.UserSession;
import com.jalrino.talk.ui.performance.PerformanceLog;
import com.jalrino.talk.utils.MessageContentParser;
import com.jalrino.talk.utils.MessageStateResolver;
import com.jalrino.talk.utils.ResourceCache;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Local store and server sync for group management state, operations and message visibility,
 * kept per actor (IM user id).
 */
public final class ManagementRepository {
    /**
     * Prefix for one-to-one conversation keys, so private chats share the gid-keyed tables.
     * hasPrivateHidden scans the range from this prefix up to "private;", because ';' is the
     * character right after ':' and so that range holds every key that starts with the prefix.
     */
    static final String PRIVATE_PREFIX = "private:";
    /**
     * Called on the main thread with the gid that changed, or with the peer uid after a private
     * quote check.
     */
    public interface ChangeListener { void changed(String gid); }
    /**
     * Thrown by postJson only when the HTTP call succeeded but the service reported a nonzero
     * code. The message is already translated by toErrorMessage. certainRejection tells
     * retryOperation that the server surely did not apply the operation, so the row can be marked
     * rejected instead of being left open for another check.
     */
    private static final class ServiceFailure extends Exception {
        final boolean certainRejection;
        ServiceFailure(String code) {
            super(toErrorMessage(code));
            // report_rate_limited counts as a certain rejection even though it is not in the set.
            certainRejection = "report_rate_limited".equals(code) || CERTAIN_REJECTIONS.contains(code);
        }
    }
    /**
     * Volatile so the double-checked locking in getOrCreate publishes a fully built object, and so
     * clearActorData can read it from any thread.
     */
    private static volatile ManagementRepository instance;
    /**
     * Codes meaning the operation was definitely not applied. Any other failure (network errors,
     * unknown codes, bad responses) leaves the outcome uncertain, and the operation stays open for
     * a later status query.
     */
    private static final Set<String> CERTAIN_REJECTIONS = new HashSet<>(Arrays.asList(
            "phase_two_unavailable", "cleanup_preview_expired", "cleanup_preview_used",
            "invalid_cleanup_preview", "invalid_cleanup_range", "invalid_send_settings",
            "invalid_group_settings", "permission_denied",
            "protected_role", "self_target", "demote_admin_first", "stale_version",
            "not_group_member", "not_member", "invalid_group", "group_not_found",
            "unsupported_action", "unsupported", "invalid_action",
            "invalid_duration", "invalid_permissions", "invalid_operation_id",
            "invalid_gid", "invalid_uid", "invalid_message_ids", "invalid_message",
            "message_not_found", "message_group_mismatch", "message_already_invalidated",
            "history_not_visible",
            "operation_payload_changed", "operation_identity_changed",
            "operation_payload_mismatch", "operation_scope_mismatch", "operation_conflict",
            "target_not_member", "target_not_admin", "owner_conflict",
            "management_transactions_unavailable"));

    private final Context context;
    private final ManagementDbHelper dbHelper;
    /**
     * Every callback and listener notification is delivered through this handler, so UI code only
     * ever sees results on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One thread runs both the periodic pollAll and the extra runs that markPriority and
     * setPollingEnabled submit, so pollAll never runs concurrently with itself.
     */
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    private final OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();
    /**
     * Groups polled every second instead of every 30 seconds. A group is added when its
     * capabilities say management is enabled, and removed when a capabilities request fails or
     * reports it disabled.
     */
    private final Set<String> priorityGroups = Collections.newSetFromMap(new ConcurrentHashMap<>());
    /**
     * Group ids read from the IM client's local group table; they are reloaded at most every 30
     * seconds and cleared when the actor changes.
     */
    private final Set<String> knownGroups = Collections.newSetFromMap(new ConcurrentHashMap<>());
    /**
     * Wall-clock millisecond time before which a group must not be polled. A missing entry means
     * the group is due now.
     */
    private final Map<String, Long> nextPollTimes = new ConcurrentHashMap<>();
    /**
     * Latest capabilities snapshot per gid, tagged with the actor and raw session that stored it.
     * Readers ignore entries whose tag does not match the current session.
     */
    private final Map<String, GroupState> groupStates = new ConcurrentHashMap<>();
    /**
     * Tracks leases, holds and cooldowns for quote verification, keyed by actor, session,
     * conversation key and message id.
     */
    private final CooldownTracker quoteTracker = new CooldownTracker();
    private final ResourceCache messageSyncer = new ResourceCache();
    /**
     * Built from httpClient, so it shares that client's connection settings, but it also caps a
     * whole call at 25 seconds; it is used for quote checks.
     */
    private final OkHttpClient callClient = httpClient.newBuilder().callTimeout(25, TimeUnit.SECONDS).build();
    /**
     * Exactly two threads and a hand-off queue with AbortPolicy. A third concurrent quote check is
     * rejected at once instead of waiting; verifyQuoteAsync catches the rejection and falls back
     * to a batched change notice.
     */
    private final ExecutorService quoteExecutor = new ThreadPoolExecutor(
            2, 2, 30, TimeUnit.SECONDS, new SynchronousQueue<>(),
            new ThreadPoolExecutor.AbortPolicy());
    /**
     * Wall-clock time of the next reload of knownGroups. Setting it to 0 forces a reload on the
     * next poll.
     */
    private volatile long nextGroupRefresh;
    private volatile boolean pollingEnabled;

    /**
     * lastActor, lastSession, pendingRefreshIds and pendingFlush are only touched inside
     * main-handler posts, so they need no locking.
     */
    private String lastActor;
    private String lastSession;
    private final LinkedHashSet<String> pendingRefreshIds = new LinkedHashSet<>();
    private Runnable pendingFlush;

    /**
     * Maps "actor|gid|subject" to the elapsed-realtime millisecond at which a mute or media
     * restriction ends. pollAll removes due entries and notifies that gid so the UI can lift the
     * block.
     */
    private final ConcurrentMap<String, Long> expiryTimes = new ConcurrentHashMap<>();
    /**
     * Groups that have had their first-sync unread cleanup for the current actor. It is cleared
     * when the actor changes or when ManagementDaoProxy.install reports true, which makes every
     * group run that cleanup again.
     */
    private final Set<String> syncedGroups = Collections.newSetFromMap(new ConcurrentHashMap<>());
    /**
     * Quote screens currently open, stored as {actor, gid, messageId}. Keys are weak, so finished
     * activities are not kept alive. Iteration must hold this map's monitor, as notifyGroupChanged
     * does.
     */
    private final Map<Activity, String[]> activityQuotes =
            Collections.synchronizedMap(new WeakHashMap<Activity, String[]>());

    private final ExecutorService workerPool = Executors.newFixedThreadPool(4);
    /**
     * Keys of the form "actor:gid" marking a syncGroupEvents run in progress, so at most one sync
     * per group runs at a time.
     */
    private final Set<String> inFlightSyncs =
            Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    /**
     * Intent extras that trackQuoteActivity reads to find the quoted message an activity shows.
     */
    public static final String QUOTE_GID_EXTRA = "management_quote_gid";
    public static final String QUOTE_MESSAGE_ID_EXTRA = "management_quote_message_id";
    /**
     * One monitor object per "actor:operationId", so two retries of the same operation run one
     * after the other while different operations can run in parallel.
     */
    private final Map<String, Object> keyLocks = new ConcurrentHashMap<>();
    /**
     * Per actor, whether any hidden private-chat rows exist. hasPrivateHidden fills it lazily, and
     * hides set it to true, so visibility queries for private chats can be skipped entirely for
     * actors with nothing hidden.
     */
    private final ConcurrentMap<String, Boolean> hiddenCache = new ConcurrentHashMap<>();
    /**
     * Compares against getImToken, the token pollAll captures and sends with event requests;
     * isCurrentSession compares against getImTokenRaw instead. Each caller must use the variant
     * that matches the value it captured, or the check would always fail.
     */
    private boolean isCachedSession(String actor, String session) {
        return actor.equals(getCurrentActor()) && Objects.equals(session, UserSession.getImToken());
    }
    private boolean isCurrentSession(String actor, String session) {
        return actor.equals(getCurrentActor()) && Objects.equals(session, UserSession.getImTokenRaw());
    }
    /**
     * Maps a server code to the text shown to the user; null gives the generic failure text.
     * Unknown codes come back unchanged, so messages that are already text pass through untouched.
     * Because runGroupAction reports these texts rather than codes, fetchGroupCapabilities detects
     * specific codes by comparing against this method's output.
     */
    public static String toErrorMessage(String code) {
        if (code == null) return "操作失败";
        switch (code) {
            case "not_member": case "not_group_member": return "你已不在本群，请重新确认成员身份";
            case "invalid_group": case "group_not_found": return "群聊已不可用，请重新确认所属会话";
            case "target_not_member": return "目标成员已离群，请刷新成员列表";
            case "target_not_admin": return "目标成员已不是管理员，请刷新后重试";
            case "self_target": return "不能通过管理接口处理自己，请使用个人消息操作";
            case "owner_conflict": return "群主身份数据尚未完成核对，管理操作暂不可用";
            case "protected_role": return "不能管理群主、部落主或其他管理员";
            case "permission_denied": return "管理权限不足或已被撤销";
            case "demote_admin_first": return "请先取消该成员的管理员身份，再执行封禁";
            case "stale_version": return "成员状态已变化，请刷新后重试";
            case "qr_expired": case "invalid_qr_token": return "二维码已失效，请获取最新二维码";
            case "member_banned": return "你已被封禁，暂时无法加入";
            case "phase_two_unavailable": return "第二期管理功能尚未启用";
            case "cleanup_preview_expired": return "清理预览已过期，请重新预览并确认";
            case "cleanup_preview_used": return "此预览已绑定操作，请查询原操作结果";
            case "invalid_cleanup_preview": return "清理预览不属于当前帐号或会话";
            case "invalid_cleanup_range": return "清理时间范围无效，请重新选择";
            case "invalid_send_settings": return "发送权限或慢速间隔无效";
            case "invalid_group_settings": return "群组设置无效，请重新加载";
            case "new_members_paused": return "当前暂停新成员加入，请稍后重试";
            case "group_join_paused": return "当前暂停新成员加入，请稍后重试";
            case "joining_paused": return "当前暂停新成员加入，请稍后重试";
            case "member_share_qr_disabled": return "当前不允许普通成员获取或分享二维码";
            case "member_invite_disabled": return "当前不允许普通成员邀请";
            case "invalid_invitation": return "邀请已失效，请联系邀请人重新发送";
            case "qr_reset": return "二维码已失效，请获取最新二维码";
            case "invalid_message_ids": return "消息选择无效，单次最多处理 100 条";
            case "report_rate_limited": return "举报过于频繁，请稍后再试";
            case "operation_payload_changed": case "operation_identity_changed":
                case "operation_scope_mismatch":
                return "操作编号与原确认内容不一致，请勿重复使用";
            case "operation_conflict": return "操作编号与原确认内容不一致，请勿重复使用";
            case "management_transactions_unavailable": return "服务端尚未完成事务配置，管理操作暂不可用";
            case "invalid_message": case "message_group_mismatch": return "消息不属于本群或原消息已不可用";
            case "message_already_invalidated": return "该消息已被撤回或删除";
            case "history_not_visible": return "你没有查看这条原消息的权限";
            case "recall_time_expired": return "个人撤回已超过 3 分钟";
            case "unsupported": case "unsupported_action": return "此管理功能尚未启用";
            case "report_not_found": return "举报已不存在，请刷新列表";
            case "invalid_report_resolution": return "举报处理方式无效，请重新选择";
            case "pinned_message_changed": return "置顶消息已变化，请刷新后重试";
            case "invalid_duration": return "禁言时长无效，请重新选择";
            case "invalid_permissions": return "所选管理员权限无效";
            default: return code;
        }
    }
    /**
     * Runs on the main thread. It first finishes every tracked quote activity whose stored actor
     * is no longer the current one or whose message is no longer "active", whatever gid changed.
     * Only then does it tell the listeners.
     */
    private void notifyGroupChanged(String gid) {
        mainHandler.post(() -> {
            synchronized (activityQuotes) {
                for (Map.Entry<Activity, String[]> entry : activityQuotes.entrySet()) {
                    String[] q = entry.getValue();
                    if (!q[0].equals(getCurrentActor())
                            || !"active".equals(getCurrentMessageStatus(q[1], q[2]))) {
                        entry.getKey().finish();
                    }
                }
            }
            for (ChangeListener listener : listeners) listener.changed(gid);
        });
    }

    /**
     * The get-or-create runs under the map's monitor, so two threads asking for the same key
     * always receive the same lock object.
     */
    private Object lockFor(String key) {
        synchronized (keyLocks) {
            Object lock = keyLocks.get(key);
            if (lock == null) { lock = new Object(); keyLocks.put(key, lock); }
            return lock;
        }
    }
    /**
     * Listeners are notified only when the capabilities call succeeded with a body. The caller's
     * callback runs in every case.
     */
    public void refreshGroup(String gid, Callback2 cb) {
        fetchGroupCapabilities(gid, (response, code) -> {
            if (code == null && response != null) notifyGroupChanged(gid);
            cb.onResult(response, code);
        });
    }
    /**
     * A negative role counts as banned just like selfBanned. Kick events also set role to -1, so
     * kicked members are reported here as well.
     */
    public boolean isBanned(String gid) {
        GroupState state = groupStates.get(gid);
        return state != null && isCurrentSession(state.actor, state.session)
                && (state.state.optBoolean("selfBanned") || state.state.has("role") && state.state.optInt("role") < 0);
    }
    /**
     * Returns "unknown" when the current actor has no row with that id.
     */
    public String getOperationStatus(String id) {
        try (Cursor c = dbHelper.getReadableDatabase().rawQuery(
                "SELECT status FROM operations WHERE actor=? AND id=?",
                new String[]{getCurrentActor(), id})) {
            return c.moveToFirst() ? c.getString(0) : "unknown";
        }
    }
    /**
     * Returns -1 for banned, or a role from 0 to 2. A role field that is present but not an int
     * falls back to 99 and gives null, as does any value outside -1..2, for example 5.
     */
    public Integer getRole(String gid) {
        GroupState state = groupStates.get(gid);
        if (state == null || !isCurrentSession(state.actor, state.session) || !state.state.has("role")) return null;
        if (state.state.optBoolean("selfBanned")) return -1;
        int role = state.state.optInt("role", 99);
        return role < -1 || role > 2 ? null : role;
    }
    /**
     * _receivedAt is an elapsedRealtime stamp. A caller that records elapsed time before a request
     * and passes it here gets a role only from a snapshot received after that moment; older
     * snapshots give null.
     */
    public Integer getRoleSince(String gid, long receivedAfter) {
        GroupState state = groupStates.get(gid);
        return state != null && state.state.optLong("_receivedAt", 0) >= receivedAfter ? getRole(gid) : null;
    }
    /**
     * The status label uses the server clock estimated from the snapshot, not the device clock.
     * Any label not handled by name is treated as a timed personal mute, and its end is shown in
     * local time.
     */
    public String getMuteMessage(String gid) {
        GroupState state = groupStates.get(gid);
        if (state == null || !isCurrentSession(state.actor, state.session)) return null;
        JSONObject snapshot = state.state;
        long now = ManagementHelper.getServerTimeMillis(snapshot);
        String status = ManagementPolicy.getMemberStatusLabel(snapshot.optInt("role"),
                snapshot.optLong("selfMutedUntil"), snapshot.optBoolean("selfBanned"),
                snapshot.optBoolean("allMuted"), now);
        if (status == null) return null;
        if ("banned".equals(status)) return "你已被封禁并移出，无法发送消息";
        if ("removed".equals(status)) return "你已不在本群，无法发送消息";
        if ("all_muted".equals(status)) return "全员禁言中，普通成员暂时不能发言";
        if ("permanent".equals(status)) return "你已被永久个人禁言";
        return "你已被个人禁言至 " + new SimpleDateFormat("yyyy-MM-dd HH:mm",
                Locale.getDefault()).format(new Date(snapshot.optLong("selfMutedUntil")));
    }

    List<String[]> listHiddenMessages(String gid) {
        return listHiddenAndTombstones(getCurrentActor(), gid);
    }
    public void clearPriority(String gid) { priorityGroups.remove(gid); }
    /**
     * Also runs pollAll at once on the scheduler thread, so a newly prioritised group does not
     * wait for the next tick. Null or empty ids are ignored.
     */
    public void markPriority(String gid) {
        if (gid != null && !gid.isEmpty()) {
            priorityGroups.add(gid); scheduler.execute(this::pollAll);
        }
    }
    /**
     * Static, so it works even before the repository exists. It opens its own helper on the same
     * database file. The schema statements run first so the tables exist, then the actor is
     * recorded in deleted_accounts and its rows are deleted from every local table. All of this is
     * one transaction, so a failure leaves every row in place.
     */
    public static void clearActorData(Context context, String actor) {
        LocalAccountStorage.validateAccountId(actor);
        ManagementDbHelper helper = new ManagementDbHelper(context.getApplicationContext());
        try {
            SQLiteDatabase db = helper.getWritableDatabase(); db.beginTransaction();
            try { for (String statement : LocalAccountStorage.buildSchemaStatements()) db.execSQL(statement);
                db.execSQL("INSERT OR IGNORE INTO deleted_accounts(actor) VALUES(?)", new Object[]{actor});
                for (String statement : LocalAccountStorage.LOCAL_STORE_TABLES)
                    db.execSQL(LocalAccountStorage.buildDeleteStatement(statement), new Object[]{actor});
                db.setTransactionSuccessful();
            } finally { db.endTransaction(); }
        } finally { helper.close(); }
        // Drops this actor's in-memory snapshots. remove(key, value) leaves an entry alone if
        // another thread replaced it in the meantime.
        ManagementRepository repository = instance;
        if (repository != null) for (Map.Entry<String, GroupState> entry : repository.groupStates.entrySet())
            if (actor.equals(entry.getValue().actor)) repository.groupStates.remove(entry.getKey(), entry.getValue());
    }
    /**
     * Registers hooks so the message parser asks this repository for quoted-message status and
     * cached content. It then starts the poll loop at once, with one second between the end of one
     * run and the start of the next.
     */
    private ManagementRepository(Context context) {
        this.context = context;
        this.dbHelper = new ManagementDbHelper(context);
        MessageContentParser.register(new MessageContentParser.EnvelopeHooks() {
            @Override public String resolveKey(String gid, String messageId) {
                return ManagementRepository.this.resolveMessageStatus(gid, messageId);
            }

            @Override public MessageContentParser parse(MessageContentParser message) {
                return messageSyncer.get(getCurrentActor(), UserSession.getImTokenRaw(), message);
            }
        });
        scheduler.scheduleWithFixedDelay(this::pollAll, 0, 1, TimeUnit.SECONDS);
    }
    /**
     * Returns null until getOrCreate has run once.
     */
    public static ManagementRepository current() { return instance; }
    public static ManagementRepository getOrCreate(Context context) {
        if (instance == null) synchronized (ManagementRepository.class) {
            // Holds the application context, so no activity is kept alive by the singleton.
            if (instance == null) instance = new ManagementRepository(context.getApplicationContext());
        }
        return instance;
    }

    /** Account id of the session, or empty when it is missing or differs from the IM user. */
    private String getSyncActor() {
        String account = UserSession.getAccount();
        String runtime = getCurrentActor();
        if (account == null || account.isEmpty()) return "";
        if (!runtime.isEmpty() && !runtime.equals(account)) return "";
        return account;
    }

    /**
     * Never returns null: an empty string means no IM user, and callers treat that as "no actor".
     */
    public String getCurrentActor() {
        String uid = ChatManager.Instance().getUserId();
        return uid == null ? "" : uid;
    }
    public void addChangeListener(ChangeListener listener) { listeners.add(listener); }
    public void removeChangeListener(ChangeListener listener) { listeners.remove(listener); }
    /**
     * Captures actor and raw session for the role cache. Membership or group-missing errors drop
     * the cached snapshot. On success with management enabled, the group joins priority polling;
     * otherwise it leaves the priority set and is not polled again for 60 seconds.
     */
    public void fetchGroupCapabilities(String gid, Callback2 cb) {
        String actor = getCurrentActor(); String session = UserSession.getImTokenRaw();
        runGroupAction("capabilities", singleJson("gid", gid), (body, code) -> {
            JSONObject cachedState = getGroupJson(gid);
            // The error here is a translated message, not a code, so it is matched against the
            // translations.
            if (Objects.equals(code, toErrorMessage("not_group_member"))
                    || Objects.equals(code, toErrorMessage("invalid_group"))
                    || Objects.equals(code, toErrorMessage("group_not_found"))) {
                groupStates.remove(gid);
            }
            if (body != null) try {
                // Stamped with elapsed time so getRoleSince can tell how fresh the snapshot is.
                body.put("_receivedAt", SystemClock.elapsedRealtime());
                cacheGroupState(gid, body);
                if (body.optBoolean("enabled")) {
                    JSONObject cached = getGroupJson(gid);
                    // cacheGroupState keeps a newer stored version over this reply, so the caller
                    // receives whichever snapshot actually won.
                    if (cached != null) body = cached;
                }
            } catch (JSONException ignored) {}
            if (code == null && body != null && body.optBoolean("enabled")) {
                nextPollTimes.remove(gid); markPriority(gid);
            } else {
                priorityGroups.remove(gid); nextPollTimes.put(gid, System.currentTimeMillis() + 60000);
            }
            if (code == null && body != null) GroupRoleCache.cacheRoles(actor, session, gid, body.optJSONArray("systemAdminMembers"));
            // A change in system-admin status alters what the UI may offer, so listeners are
            // notified even though refreshGroup may notify again.
            if (code == null && body != null && cachedState != null
                    && cachedState.optBoolean("isSystemAdmin") != body.optBoolean("isSystemAdmin"))
                notifyGroupChanged(gid);
            cb.onResult(body, code);
        });
    }
    /**
     * JSONException is rethrown unchecked, so this can be chained inside lambdas and expressions.
     */
    public static JSONObject singleJson(String key, Object value) {
        try { return new JSONObject().put(key, value); } catch (Exception e) { throw new IllegalArgumentException(e); }
    }

    /**
     * OperationScope derives the operation id from actor, gid, action and payload. The stored
     * payload also carries gid, action and operationId so retryOperation can rebuild the request
     * from the row alone. insertOrThrow fails when the actor already has a row with that id, and
     * the failure surfaces as IllegalStateException.
     */
    public String saveOperation(String gid, String action, JSONObject payload) {
        OperationScope scope = new OperationScope(gid, getCurrentActor(), "group", action); String id = scope.operationId;
        try { JSONObject stored = new JSONObject(payload.toString()).put("gid", gid).put("action", action).put("operationId", id);
            ContentValues values = new ContentValues();
            values.put("actor", scope.operatorId); values.put("gid", gid); values.put("id", id);
            values.put("payload", stored.toString()); values.put("status", "prepared");
            dbHelper.getWritableDatabase().insertOrThrow("operations", null, values); return id;
        } catch (Exception e) { throw new IllegalStateException("无法保存操作，请重试", e); }
    }

    /**
     * Each saveOperation call writes through the same cached database inside this transaction, so
     * either every operation is saved or none is. An empty batch or a size mismatch is rejected
     * before anything is written.
     */
    public List<String> saveOperations(String gid, List<String> actions, List<JSONObject> payloads) {
        if (actions.isEmpty() || actions.size() != payloads.size()) throw new IllegalArgumentException("invalid_batch");
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            List<String> ids = new ArrayList<>();
            for (int index = 0; index < actions.size(); index++)
                ids.add(saveOperation(gid, actions.get(index), payloads.get(index)));
            db.setTransactionSuccessful();
            return ids;
        } finally { db.endTransaction(); }
    }

    /**
     * A null result keeps whatever result the row already has.
     */
    private void updateOperationStatus(String actor, String id, String status, String result) {
        ContentValues values = new ContentValues();
        values.put("status", status); if (result != null) values.put("result", result);
        dbHelper.getWritableDatabase().update("operations", values, "actor=? AND id=?", new String[]{actor, id});
    }
    /**
     * "待执行" marks an operation that was never sent (prepared); every other stored status shows
     * "待确认". A missing row or unreadable payload gives the generic pending label.
     */
    public String getOperationLabel(String id) {
        try {
            try (Cursor c = dbHelper.getReadableDatabase().rawQuery(
                    "SELECT payload,status FROM operations WHERE actor=? AND id=?",
                    new String[]{getCurrentActor(), id})) {
                if (!c.moveToFirst()) return "操作待确认";
                String action = new JSONObject(c.getString(0)).optString("action");
                String label = "report_spam".equals(action) ? "举报垃圾消息"
                        : "delete".equals(action) ? "删除消息"
                        : "ban".equals(action) ? "封禁成员"
                        : "cleanup_execute".equals(action) ? "清理历史"
                        : "member_permissions".equals(action) || "mute".equals(action) ? "限制成员"
                        : "管理操作";
                return label + ("prepared".equals(c.getString(1)) ? " · 待执行" : " · 待确认");
            }
        } catch (Exception e) { return "操作待确认"; }
    }
    /**
     * Prepared and pending rows are the ones whose outcome is still open and which retryOperation
     * can resume.
     */
    public List<String> listPendingOperations(String gid) {
        List<String> ids = new ArrayList<>();
        try (Cursor c = dbHelper.getReadableDatabase().rawQuery(
                "SELECT id FROM operations WHERE actor=? AND gid=? AND status IN ('prepared','pending')",
                new String[]{getCurrentActor(), gid})) {
            while (c.moveToNext()) ids.add(c.getString(0));
        }
        return ids;
    }
    /**
     * The session is checked before the work starts, after the token is fetched and again on the
     * main thread, so a logout or account switch at any point drops the result. On success
     * applyServerState runs before the callback, so mute expiries are scheduled before the UI
     * reacts.
     */
    public void runGroupAction(String path, JSONObject payload, Callback2 cb) {
        String actor = getCurrentActor(); String session = UserSession.getImTokenRaw();
        workerPool.execute(() -> {
            if (!isCurrentSession(actor, session)) return;
            JSONObject response = null; String error = null;
            try {
                String token = UserSession.getImToken();
                if (!isCurrentSession(actor, session)) return;
                if (actor.isEmpty() || token == null || token.isEmpty()) throw new Exception("请重新登录");
                response = postGroupManage(path, payload, token);
            } catch (Exception e) { error = e.getMessage(); }
            final String resultError = error; final JSONObject resultBody = response;
            mainHandler.post(() -> {
                if (!isCurrentSession(actor, session)) return;
                if (resultBody != null) applyServerState(path, payload, resultBody); cb.onResult(resultBody, resultError);
            });
        });
    }
    /**
     * The path is appended to the management endpoint, for example "capabilities", "events" or an
     * operation name.
     */
    private JSONObject postGroupManage(String path, JSONObject payload, String token) throws Exception {
        return postJson("https://im.chat-host.example/api/group/manage/" + path, payload, token);
    }
    private JSONObject postJson(String url, JSONObject payload, String token) throws Exception {
        return postJson(httpClient, url, payload, token);
    }
    /**
     * Wraps the payload as {"data": payload} and sends the token in the imtoken header. A 404
     * gives the "service not enabled" text, and other HTTP failures give a generic one. Inside the
     * reply, data.code must be 0; otherwise the message or msg field becomes a ServiceFailure. The
     * result comes from data.result, or from data.data if result is absent, and a reply with
     * neither throws.
     */
    private JSONObject postJson(OkHttpClient client, String url, JSONObject payload, String token) throws Exception {
        JSONObject envelope = new JSONObject().put("data", payload);
        JSONObject result;
        try (Response response = client.newCall(new Request.Builder().url(url).header("imtoken", token)
                .post(RequestBody.create(MediaType.parse("application/json"), envelope.toString())).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new Exception(response.code() == 404 ? "管理服务尚未启用" : "连接失败，请重试");
            }
            JSONObject data = new JSONObject(response.body().string()).optJSONObject("data");
            if (data == null || data.optInt("code", -1) != 0) {
                throw new ServiceFailure(data == null ? "服务响应无效"
                        : data.optString("message", data.optString("msg", "操作失败")));
            }
            result = data.optJSONObject("result");
            if (result == null) result = data.optJSONObject("data");
            if (result == null) throw new Exception("服务响应缺少数据");
        }
        return result;
    }
    /**
     * The whole read-send-record sequence runs under the per-operation lock on a worker thread.
     * Prepared rows are sent directly. Other rows are first checked on the server, and the
     * operation is sent again only when the server says not_found. The callback receives the
     * result and error on the main thread after the lock is released.
     */
    public void retryOperation(String id, Callback2 cb) {
        String actor = getCurrentActor(); String session = UserSession.getImTokenRaw();
        workerPool.execute(() -> {
            JSONObject result = null; String error; String gid = "";
            synchronized (lockFor(actor + ":" + id)) {
                if (!isCurrentSession(actor, session)) return;
                try (Cursor c = dbHelper.getReadableDatabase().rawQuery(
                        "SELECT gid,payload,status FROM operations WHERE actor=? AND id=?", new String[]{actor, id})) {
                    if (!c.moveToFirst()) throw new Exception("操作不属于当前帐号");
                    gid = c.getString(0); JSONObject payload = new JSONObject(c.getString(1));
                    String status = c.getString(2); String action = payload.optString("action"); String token = UserSession.getImToken();
                    if (!isCurrentSession(actor, session)) return;
                    // A previously sent operation is looked up first so it is not submitted twice.
                    if (!"prepared".equals(status)) {
                        try {
                            // Reports are checked by posting the report again, while every other
                            // action asks the operation status endpoint by id.
                            result = "report_spam".equals(action)
                                    ? postGroupManage(action, payload, token)
                                    : postGroupManage("operation",
                                            singleJson("gid", gid).put("operationId", id), token);
                        } catch (Exception checkError) {
                            // A definite service answer to a report is passed through, so a
                            // certain rejection can mark the row rejected. Any other failure means
                            // the outcome is unknown, and the user is asked to query before
                            // retrying.
                            if ("report_spam".equals(action) && checkError instanceof ServiceFailure) {
                                throw checkError;
                            }
                            throw new Exception("结果待确认，请查询后重试同一操作");
                        }
                        if (!isCurrentSession(actor, session)) return;
                    }
                    if (result == null || "not_found".equals(result.optString("status"))) {
                        // The row becomes pending before the request leaves, so if the send dies
                        // midway the next retry checks the server instead of sending blind.
                        updateOperationStatus(actor, id, "pending", null);
                        result = postGroupManage(OperationUtils.normalizeOperation(action), payload, token);
                    }
                    // A submitted report is reshaped into the common operation result: status
                    // succeeded with one success, and the report's own status kept in
                    // reportStatus.
                    if ("report_spam".equals(action) && result.optBoolean("submitted")) {
                        result = new JSONObject().put("status", "succeeded")
                                .put("reportStatus", result.optString("status"))
                                .put("successCount", 1).put("failureCount", 0);
                    }
                    if (!isCurrentSession(actor, session)) return;
                    // A result without a status is stored as pending, so it stays in
                    // listPendingOperations.
                    updateOperationStatus(actor, id, result.optString("status", "pending"), result.toString());
                    // Only items the server marked successful with a positive messageId get a
                    // tombstone, using the response's version. Unread state is then cleared for
                    // the group.
                    if (("delete".equals(action) || "recall".equals(action))
                            && Arrays.asList("succeeded", "partial").contains(result.optString("status"))) {
                        JSONArray hiddenResults = result.optJSONArray("results");
                        if (hiddenResults != null) for (int i = 0; i < hiddenResults.length(); i++) {
                            JSONObject hiddenItem = hiddenResults.optJSONObject(i);
                            if (hiddenItem != null && hiddenItem.optBoolean("success") && hiddenItem.optLong("messageId") > 0)
                                storeMessageState(actor, gid, hiddenItem.optString("messageId"),
                                    result.optLong("version"), "delete".equals(action) ? "deleted" : "recalled");
                        }
                        if (isCurrentSession(actor, session)) ManagementDaoProxy.clearUnreadMessages(context, this, gid);
                    }
                    // Personal actions affect only this actor's view. A clear raises the stored
                    // clear cursor, and a hide records each message id.
                    if ("succeeded".equals(result.optString("status"))) {
                        if ("personal_clear".equals(payload.optString("action")))
                            saveClearSequence(actor, gid, result.optLong("clearCursor"));
                        if ("personal_hide".equals(payload.optString("action"))) {
                            JSONArray ids = payload.optJSONArray("messageIds");
                            if (ids != null) for (int i = 0; i < ids.length(); i++)
                                storeMessageState(actor, gid, ids.getString(i), result.optLong("version"), "hidden");
                        }
                        if (payload.optString("action").startsWith("personal_")) ManagementDaoProxy.clearUnreadMessages(context, this, gid);
                    }
                    error = null;
                } catch (Exception e) {
                    // Only certain rejections end the operation. Other errors leave it prepared or
                    // pending, so it stays retryable.
                    if (e instanceof ServiceFailure && ((ServiceFailure) e).certainRejection) {
                        updateOperationStatus(actor, id, "rejected", null);
                    }
                    error = e.getMessage();
                }
            }
            JSONObject finalResult = result; String finalError = error; String finalGid = gid;
            mainHandler.post(() -> {
                if (!isCurrentSession(actor, session)) return;
                notifyGroupChanged(finalGid); cb.onResult(finalResult, finalError);
            });
        });
    }
    public void verifyPrivateQuote(String peerUid, String messageId) {
        // Peer ids must be 1 to 100 characters from the allowed set; anything else is skipped
        // without a request or notice.
        if (peerUid == null || !peerUid.matches("[A-Za-z0-9_.:@-]{1,100}")) return;
        verifyQuoteAsync(PRIVATE_PREFIX + peerUid, messageId, peerUid);
    }
    public void verifyQuote(String gid, String messageId) {
        verifyQuoteAsync(gid, messageId, null);
    }
    /**
     * Nothing is sent when the tracker gives no lease. Group quotes use the visibility endpoint
     * and private quotes use the message source endpoint. Request errors are swallowed, which
     * leaves body null and so no items.
     */
    private void verifyQuoteAsync(String gid, String messageId, String privateUid) {
        String actor = getCurrentActor(); String session = UserSession.getImTokenRaw();
        CooldownTracker.Lease lease = quoteTracker.acquireLease(
                actor, session, gid, messageId, SystemClock.elapsedRealtime());
        if (lease == null) return;
        long trace = SystemClock.elapsedRealtime();
        try { quoteExecutor.execute(() -> {
            JSONObject body = null;
            try {
                if (isCurrentSession(actor, session)) {
                    String token = UserSession.getImToken();
                    if (isCurrentSession(actor, session) && token != null && !token.isEmpty()) {
                        body = privateUid == null
                                ? postJson(callClient, "https://im.chat-host.example/api/group/manage/visibility",
                                        singleJson("gid", gid).put("messageIds", new JSONArray().put(messageId)), token)
                                : postJson(callClient, "https://im.chat-host.example/api/conv/message/source",
                                        singleJson("target", privateUid).put("sourceMessageId", messageId), token);
                    }
                }
            } catch (Exception ignored) {}
            final JSONObject result = body;
            mainHandler.post(() -> {
                // A result whose lease has lapsed or been superseded is dropped, so an old reply
                // never overwrites a newer check.
                if (!quoteTracker.releaseLease(lease, SystemClock.elapsedRealtime())) return;
                if (!isCurrentSession(actor, session)) return;
                JSONArray items = result == null ? null : result.optJSONArray("items");
                if (items != null) for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.optJSONObject(i);
                    if (item == null || !messageId.equals(item.optString("messageId"))) continue;
                    if (privateUid == null) {
                        applyMessageState(actor, session, gid, item, result.optLong("version", 0));
                    } else if (privateUid.equals(result.optString("peer"))) {
                        MessageContentParser parsed = MessageStateResolver.resolveMessageState(MessageContentParser.create("", "")
                                .withState("", messageId, "active"), result.toString());
                        if (parsed != null && parsed.isActive()) {
                            quoteTracker.extendHold(actor, session, gid, messageId, SystemClock.elapsedRealtime());
                            messageSyncer.putPrivate(actor, session, privateUid, parsed);
                        } else quoteTracker.applyCooldown(
                                actor, session, gid, messageId, SystemClock.elapsedRealtime());
                    }
                }
                // The trace label depends on the status after the update, and the count is the
                // number of returned items (0 on failure).
                PerformanceLog.recordTrace(
                        "active".equals(resolveMessageStatus(gid, messageId))
                                ? "quote.verify.active" : "quote.verify.unavailable",
                        trace, items == null ? 0 : items.length());
                notifyGroupChanged(privateUid == null ? gid : privateUid);
            });
        }); } catch (RejectedExecutionException rejected) {
            quoteTracker.releaseLease(lease, SystemClock.elapsedRealtime());
            scheduleChangeNotice(actor, session, privateUid == null ? gid : privateUid);
        }
    }
    /**
     * Collects ids on the main thread and announces them together 10 seconds after the first one
     * arrives, keeping at most 256 distinct ids per batch. A new actor or session cancels the
     * pending flush and starts an empty batch, so ids are never announced to a different account.
     */
    private void scheduleChangeNotice(String actor, String session, String gid) {
        mainHandler.post(() -> {
            if (!isCurrentSession(actor, session)) return;
            if (!Objects.equals(lastActor, actor) || !Objects.equals(lastSession, session)) {
                Runnable previous = pendingFlush;
                if (previous != null) mainHandler.removeCallbacks(previous);
                pendingFlush = null; pendingRefreshIds.clear(); lastActor = actor; lastSession = session;
            }
            if (pendingRefreshIds.size() < 256) pendingRefreshIds.add(gid);
            if (pendingFlush != null) return;
            // Collected ids are announced together after a delay.
            Runnable flush = pendingFlush = () -> {
                pendingFlush = null;
                List<String> ids = new ArrayList<>(pendingRefreshIds); pendingRefreshIds.clear();
                if (isCurrentSession(actor, session)) for (String id : ids) notifyGroupChanged(id);
            };
            mainHandler.postDelayed(flush, 10000);
        });
    }
    /**
     * Builds the mute notice from the same label and server-time estimate as getMuteMessage, using
     * the device time zone.
     */
    public MuteNotice getMuteInfo(String gid) {
        GroupState state = groupStates.get(gid);
        if (state == null || !isCurrentSession(state.actor, state.session)) return null;
        JSONObject snapshot = state.state;
        long now = ManagementHelper.getServerTimeMillis(snapshot);
        return MuteNotice.buildMuteNotice(ManagementPolicy.getMemberStatusLabel(
                snapshot.optInt("role"), snapshot.optLong("selfMutedUntil"),
                snapshot.optBoolean("selfBanned"), snapshot.optBoolean("allMuted"), now),
                snapshot.optLong("selfMutedUntil"), now, TimeZone.getDefault());
    }

    public String getCurrentMessageStatus(String gid, String messageId) {
        return getTombstoneStatus(getCurrentActor(), gid, messageId);
    }

    /**
     * The sequence number is used as the message id string, for example seq 42 is looked up as
     * "42".
     */
    public boolean isMessageUnavailable(String gid, long seq) {
        return !"active".equals(getCurrentMessageStatus(gid, String.valueOf(seq)));
    }
    /**
     * A locally active message is reported as "unresolved" unless the quote tracker says it is
     * cooling down; every other status passes through unchanged.
     */
    public String resolveMessageStatus(String gid, String messageId) {
        String status = getCurrentMessageStatus(gid, messageId);
        return "active".equals(status) && !quoteTracker.isCoolingDown(
                getCurrentActor(), UserSession.getImTokenRaw(), gid, messageId,
                SystemClock.elapsedRealtime()) ? "unresolved" : status;
    }

    /**
     * Reads tombstone rows (kind 0) and hidden rows (kind 1) in one query. "deleted" wins over
     * hidden, and hidden wins over any other tombstone. For example, recalled plus hidden gives
     * "hidden", deleted plus hidden gives "deleted", and no rows gives "active". A null gid or
     * message id is always "active".
     */
    public String getTombstoneStatus(String actor, String gid, String messageId) {
        String state = "active"; boolean hidden = false;
        if (gid == null || messageId == null) return state;
        try (Cursor c = dbHelper.getReadableDatabase().rawQuery(
                "SELECT state,0 AS kind FROM tombstones WHERE actor=? AND gid=? AND messageId=? "
                + "UNION ALL SELECT 'hidden',1 FROM hidden_ids WHERE actor=? AND gid=? AND messageId=?",
                new String[]{actor, gid, messageId, actor, gid, messageId})) {
            while (c.moveToNext()) {
                if (c.getInt(1) == 1) hidden = true; else state = c.getString(0);
            }
        }
        return !"deleted".equals(state) && hidden ? "hidden" : state;
    }

    public long getClearSequence(String gid) {
        return getClearedSeq(getCurrentActor(), gid);
    }

    /**
     * The first answer is cached per actor. A false stays false until hideMessages or
     * deleteMessages put true, so rows added elsewhere are not seen until then.
     */
    boolean hasPrivateHidden(String actor) {
        return hiddenCache.computeIfAbsent(actor, key -> {
            try (Cursor c = dbHelper.getReadableDatabase().rawQuery(
                    "SELECT 1 FROM hidden_ids WHERE actor=? AND gid>=? AND gid<? LIMIT 1",
                    new String[]{key, PRIVATE_PREFIX, "private;"})) {
                return c.moveToFirst();
            }
        });
    }

    /**
     * Private keys are skipped when the actor has no hidden private rows. Ids are split into
     * distinct batches, each queried separately, and every row is folded into one state. The
     * columns are read as two strings, an int kind and a long value, by position.
     */
    private MessageFlagStore.ConversationState resolveQuotes(String actor, String messageKey, List<String> ids) {
        MessageFlagStore.ConversationState result = new MessageFlagStore.ConversationState();
        if (messageKey == null || messageKey.startsWith(PRIVATE_PREFIX) && !hasPrivateHidden(actor)) return result;
        for (List<String> batch : VisibilityBatches.batchDistinct(ids)) {
            VisibilityBatches.VisibilityQuery query = VisibilityBatches.buildQuery(actor, messageKey, batch);
            try (Cursor cursor = dbHelper.getReadableDatabase().rawQuery(query.sql, query.args)) {
                while (cursor.moveToNext()) result.apply(cursor.getInt(2), cursor.getString(0),
                        cursor.getString(1), cursor.getLong(3));
            }
        }
        return result;
    }

    boolean checkMessageFlags(String actor, String peer, List<String> ids) {
        return MessageKeys.hasHiddenKey(resolveQuotes(actor, MessageKeys.privateConversationId(peer), ids), ids);
    }

    /**
     * An empty session account yields an empty list, so nothing is shown rather than showing
     * unfiltered messages. If the account changes while filtering, the result is also discarded.
     */
    public List<QueryMessageBean> filterVisibleMessages(List<QueryMessageBean> messages) {
        if (messages == null || messages.isEmpty()) return new ArrayList<>();
        String actor = getSyncActor();
        if (actor.isEmpty()) return new ArrayList<>();
        List<QueryMessageBean> visible = MessageFlagStore.filterVisible(messages,
                (key, ids) -> resolveQuotes(actor, key, ids));
        return !actor.equals(getSyncActor()) ? new ArrayList<>() : visible;
    }

    public void recordDelivery(String gid, long seq, long mid) {
        insertDelivery(getCurrentActor(), gid, seq, mid);
    }
    /**
     * Ignores a null gid and non-positive ids. The mid column is filled with the sequence number
     * and messageId with the message id, and a later delivery for the same actor, gid and sequence
     * replaces the earlier one.
     */
    public void insertDelivery(String actor, String gid, long seq, long mid) {
        if (gid == null || seq <= 0 || mid <= 0) return;
        ContentValues v = new ContentValues(); v.put("actor", actor); v.put("gid", gid); v.put("mid", seq); v.put("messageId", String.valueOf(mid));
        dbHelper.getWritableDatabase().insertWithOnConflict("deliveries", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }
    public String getDeliveredMessageId(String gid, long seq) { return getDeliveredId(getCurrentActor(), gid, seq); }
    /**
     * Returns an empty string when no delivery was recorded for that sequence.
     */
    public String getDeliveredId(String actor, String gid, long seq) {
        try (Cursor c = dbHelper.getReadableDatabase().rawQuery("SELECT messageId FROM deliveries WHERE actor=? AND gid=? AND mid=?", new String[]{actor, gid, String.valueOf(seq)})) { return c.moveToFirst() ? c.getString(0) : ""; }
    }
    /**
     * The activity is registered first and then finished at once if its quoted message is already
     * unavailable, so later changes can also close it through notifyGroupChanged.
     */
    public void trackQuoteActivity(Activity activity) {
        String gid = activity.getIntent().getStringExtra(QUOTE_GID_EXTRA);
        String messageId = activity.getIntent().getStringExtra(QUOTE_MESSAGE_ID_EXTRA);
        if (gid == null || messageId == null) return;
        activityQuotes.put(activity, new String[]{getCurrentActor(), gid, messageId});
        if (!"active".equals(getCurrentMessageStatus(gid, messageId))) activity.finish();
    }
    /**
     * Same session checks as runGroupAction, but the reply is handed over as is, without applying
     * server state. The gid is sent as the target.
     */
    public void fetchSourceMessage(String gid, String messageId, Callback2 cb) {
        String actor = getCurrentActor(); String session = UserSession.getImTokenRaw();
        workerPool.execute(() -> {
            if (!isCurrentSession(actor, session)) return; JSONObject result = null; String error = null;
            try { String token = UserSession.getImToken(); if (!isCurrentSession(actor, session)) return;
                if (actor.isEmpty() || token == null || token.isEmpty()) throw new Exception("请重新登录");
                result = postJson("https://im.chat-host.example/api/conv/message/source", singleJson("target", gid).put("sourceMessageId", messageId), token);
            } catch (Exception e) { error = e.getMessage(); }
            final JSONObject body = result; final String failure = error;
            mainHandler.post(() -> { if (isCurrentSession(actor, session)) cb.onResult(body, failure); });
        });
    }
    public interface Callback2 { void onResult(JSONObject response, String error); }

    /**
     * Returns {messageId, state} pairs; a message that is both hidden and tombstoned appears
     * twice.
     */
    List<String[]> listHiddenAndTombstones(String actor, String gid) {
        List<String[]> r = new ArrayList<>();
        try (Cursor c = dbHelper.getReadableDatabase().rawQuery(
                "SELECT messageId,'hidden' FROM hidden_ids WHERE actor=? AND gid=? UNION ALL "
                        + "SELECT messageId,state FROM tombstones WHERE actor=? AND gid=?",
                new String[]{actor, gid, actor, gid})) { while (c.moveToNext()) r.add(new String[]{c.getString(0), c.getString(1)}); }
        return r;
    }
    /**
     * Enabling also triggers an immediate poll instead of waiting for the next tick.
     */
    public void setPollingEnabled(boolean enabled) { pollingEnabled = enabled; if (enabled) scheduler.execute(this::pollAll); }
    /**
     * Fires due expiries first, then resets per-group bookkeeping when the actor changes, reloads
     * the group list every 30 seconds, and finally dispatches a sync for each group that is due.
     * Errors while loading the group list are ignored, and the previous known set is used.
     */
    private void pollAll() {
        if (!pollingEnabled) return; String actor = getCurrentActor(); if (actor.isEmpty()) return;
        String session = UserSession.getImToken(); long now = SystemClock.elapsedRealtime();
        // remove(key, value) removes only the exact due entry, so a deadline rescheduled meanwhile
        // is kept. The split limit of 3 leaves any '|' in the subject intact.
        for (Map.Entry<String, Long> entry : expiryTimes.entrySet()) if (entry.getValue() <= now
                && expiryTimes.remove(entry.getKey(), entry.getValue())) {
            String[] parts = entry.getKey().split("\\|", 3);
            if (parts.length == 3 && actor.equals(parts[0])) notifyGroupChanged(parts[1]);
        }
        try { if (ManagementDaoProxy.install(context, this)) syncedGroups.clear(); if (!actor.equals(syncedActor)) {
            priorityGroups.clear(); knownGroups.clear(); nextPollTimes.clear(); syncedGroups.clear(); syncedActor = actor; nextGroupRefresh = 0;
        } if (System.currentTimeMillis() >= nextGroupRefresh) {
            List<GroupDB> groups = DBHelper.getInstance(context)
                    .getImDAO().getAllGroup(); if (groups != null) for (GroupDB group : groups) knownGroups.add(group.getGroup_id());
            nextGroupRefresh = System.currentTimeMillis() + 30000;
        } } catch (Exception ignored) { }
        Set<String> targets = new HashSet<>(knownGroups); targets.addAll(priorityGroups);
        for (String gid : targets) {
            // Stops dispatching as soon as the session changes. A group runs when it has never
            // been synced, has no next time, or is due. The inFlightSyncs add fails while a sync
            // for it is still running.
            if (!isCachedSession(actor, session)) return; Long next = nextPollTimes.get(gid);
            if ((!syncedGroups.contains(gid) || next == null || System.currentTimeMillis() >= next)
                    && inFlightSyncs.add(actor + ":" + gid))
                workerPool.execute(() -> { try { syncGroupEvents(actor, session, gid); } finally {
                    inFlightSyncs.remove(actor + ":" + gid); } });
        }
    }
    /**
     * A missing row gives 0, so the first request asks for events from the start.
     */
    private long getCursor(String actor, String gid) {
        try (Cursor c = dbHelper.getReadableDatabase().rawQuery(
                "SELECT cursor FROM cursors WHERE actor=? AND gid=?", new String[]{actor, gid})) {
            return c.moveToFirst() ? c.getLong(0) : 0;
        }
    }
    /**
     * The first visit per actor clears unread state and notifies. Each run then reserves its next
     * slot before the network call: 1 second for priority groups, 30 seconds for others. The event
     * request sends the captured token as the session value. Any exception pushes the next poll 30
     * seconds out.
     */
    private void syncGroupEvents(String actor, String session, String gid) {
        try {
            if (!isCachedSession(actor, session)) return;
            if (!syncedGroups.contains(gid)) {
                ManagementDaoProxy.clearUnreadMessages(context, this, gid);
                syncedGroups.add(gid);
                if (isCachedSession(actor, session)) notifyGroupChanged(gid); }
            Long next = nextPollTimes.get(gid); if (next != null && System.currentTimeMillis() < next) return;
            nextPollTimes.put(gid, System.currentTimeMillis() + (priorityGroups.contains(gid) ? 1000 : 30000));
            long after = getCursor(actor, gid);
            JSONObject response = postGroupManage("events", singleJson("gid", gid).put("after", after).put("limit", 100), session);
            if (!isCachedSession(actor, session)) return;
            JSONArray events = response.optJSONArray("events"); if (events == null) return;
            long cutoff = after; long[] values = new long[events.length()];
            for (int i = 0; i < events.length(); i++) values[i] = events.getJSONObject(i).getLong("cursor");
            EventClock.latestEventTime(after, values);
            SQLiteDatabase db = dbHelper.getWritableDatabase(); db.beginTransaction();
            long latest = cutoff;
            try {
                // Events at or below the stored cursor are skipped, so replays write nothing. An
                // event naming another gid aborts the whole transaction, so the cursor does not
                // move and the batch is fetched again later.
                for (int i = 0; i < events.length(); i++) { JSONObject event = events.getJSONObject(i); long cursor = event.getLong("cursor"); if (cursor <= cutoff) continue;
                    if (!gid.equals(event.optString("gid", gid))) throw new Exception("事件群不匹配");
                    ContentValues values2 = new ContentValues();
                    values2.put("actor", actor); values2.put("gid", gid); values2.put("cursor", cursor); values2.put("payload", event.toString());
                    db.insertWithOnConflict("events", null, values2, SQLiteDatabase.CONFLICT_IGNORE);
                    String type = event.optString("type");
                    JSONObject state = event.optJSONObject("state"); if ("personal_clear".equals(type) && state != null) saveClearSequence(actor, gid, state.optLong("clearCursor"));
                    JSONArray messageIds = event.optJSONArray("messageIds");
                    String status = "recall".equals(type) ? "recalled" : "delete".equals(type) ? "deleted" : "personal_hide".equals(type) ? "hidden" : null;
                    // Recall, delete and personal_hide events become tombstones or hidden rows.
                    // The event version is used, or the cursor when the event has no version.
                    if (status != null) for (int j = 0; messageIds != null && j < messageIds.length(); j++) storeMessageState(actor, gid, messageIds.getString(j), event.optLong("version", cursor), status);
                    latest = Math.max(latest, cursor);
                }
                // The cursor is saved as the highest one applied; for example, stored 40 with
                // events 41, 42 and 45 becomes 45. With no new events the old value is written
                // back.
                ContentValues cursorValues = new ContentValues(); cursorValues.put("actor", actor); cursorValues.put("gid", gid); cursorValues.put("cursor", latest);
                db.insertWithOnConflict("cursors", null, cursorValues, SQLiteDatabase.CONFLICT_REPLACE); db.setTransactionSuccessful();
            } finally { db.endTransaction(); }
            // Only when new events arrived: capabilities are refetched, then the events are
            // applied on top, and the UI is told.
            if (latest > cutoff && isCachedSession(actor, session)) {
                JSONObject state = postGroupManage("capabilities", singleJson("gid", gid), session);
                state.put("_receivedAt", SystemClock.elapsedRealtime());
                if (isCachedSession(actor, session)) cacheGroupState(gid, state);
                for (int i = 0; i < events.length(); i++) { JSONObject event = events.optJSONObject(i); if (event != null)
                    applyGroupEvent(actor, session, gid, event); }
                ManagementDaoProxy.clearUnreadMessages(context, this, gid);
                notifyGroupChanged(gid);
            }
        } catch (Exception ignored) { nextPollTimes.put(gid, System.currentTimeMillis() + 30000); }
    }

    /**
     * Role-changing events for anyone invalidate the cached role list. Only events targeting this
     * actor patch a copy of the snapshot. The patch goes through cacheGroupState, so it is kept
     * only when the event's version is not older than the stored one; for example, ban sets
     * selfBanned and role -1, and unmute sets selfMutedUntil to 0.
     */
    private void applyGroupEvent(String actor, String session, String gid, JSONObject event) {
        if (isCachedSession(actor, session) && Arrays.asList("set_admin", "cancel_admin", "ban", "kick", "transfer_owner", "transfer").contains(event.optString("type")))
            GroupRoleCache.invalidate(gid);
        if (!actor.equals(event.optString("targetUid"))) return; String type = event.optString("type");
        if (!Arrays.asList("mute", "unmute", "member_permissions", "ban", "kick", "set_admin", "cancel_admin").contains(type)) return;
        GroupState current = groupStates.get(gid); JSONObject state;
        try { state = current != null && isCurrentSession(current.actor, current.session) ? new JSONObject(current.state.toString()) : new JSONObject(); JSONObject eventState = event.optJSONObject("state");
            state.put("enabled", true).put("serverTime", event.optLong("serverTime")).put("_receivedAt", SystemClock.elapsedRealtime()).put("version", event.optLong("version"));
            if ("mute".equals(type) && eventState != null) state.put("selfMutedUntil", eventState.optLong("muteUntil", eventState.optLong("selfMutedUntil")));
            if ("unmute".equals(type)) state.put("selfMutedUntil", 0);
            if ("ban".equals(type)) state.put("selfBanned", true).put("role", -1);
            if ("kick".equals(type)) state.put("role", -1);
            if ("set_admin".equals(type)) state.put("role", 1);
            if ("cancel_admin".equals(type)) state.put("role", 0);
            if (isCachedSession(actor, session)) cacheGroupState(gid, state);
        } catch (JSONException ignored) { }
    }

    /**
     * If saving fails, the error goes straight to the callback and nothing is sent.
     */
    public void clearPersonalHistory(String gid, Callback2 cb) {
        try { String op = saveOperation(gid, "personal_clear", new JSONObject()); retryOperation(op, (r, e) -> finishOperation(op, r, e, cb));
        } catch (Exception e) { cb.onResult(null, e.getMessage()); }
    }

    /**
     * Saves a personal_hide of one sequence and sends it, with the result interpreted by
     * finishOperation.
     */
    public void hideMessage(String gid, long seq, Callback2 cb) {
        try { String op = saveOperation(gid, "personal_hide", singleJson("messageIds", new JSONArray().put(seq)));
            retryOperation(op, (r, e) -> finishOperation(op, r, e, cb));
        } catch (Exception e) { cb.onResult(null, e.getMessage()); }
    }

    /**
     * A rejected row gets the error plus a refresh hint. A failed response reports the first
     * item's error in translated form. Anything other than a clean succeeded status is reported as
     * awaiting confirmation, pointing the user to query the same operation.
     */
    private void finishOperation(String operationId, JSONObject response, String error, Callback2 cb) {
        if ("rejected".equals(getOperationStatus(operationId))) { cb.onResult(response, (error == null ? "服务拒绝操作" : error) + "；请刷新状态后重试"); return; }
        if (response != null && "failed".equals(response.optString("status"))) {
            JSONArray results = response.optJSONArray("results");
            JSONObject first = results == null ? null : results.optJSONObject(0);
            cb.onResult(response, first != null ? toErrorMessage(first.optString("error", "操作失败")) : "操作失败"); return;
        }
        cb.onResult(response, error != null || response == null || !"succeeded".equals(response.optString("status"))
                ? (error == null ? "结果待确认，可在管理页查询同一操作" : error + "；可在管理页查询同一操作") : null);
    }
    /**
     * Returns 0 when the actor never cleared this group.
     */
    public long getClearedSeq(String actor, String gid) {
        try (Cursor c = dbHelper.getReadableDatabase().rawQuery("SELECT seq FROM clears WHERE actor=? AND gid=?", new String[]{actor, gid})) { return c.moveToFirst() ? c.getLong(0) : 0; }
    }

    /**
     * The stored value only grows; for example, stored 50 and new 30 keeps 50. Non-positive values
     * are ignored.
     */
    private void saveClearSequence(String actor, String gid, long seq) {
        if (seq <= 0) return;
        ContentValues values = new ContentValues();
        values.put("actor", actor); values.put("gid", gid); values.put("seq", Math.max(seq, getClearedSeq(actor, gid)));
        dbHelper.getWritableDatabase().insertWithOnConflict("clears", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Hidden marks go to hidden_ids. A duplicate is ignored, and the row is then verified to
     * exist, throwing otherwise. Tombstones are skipped when the stored version is newer, the
     * stored state is "deleted", or the new state is "active". For example, stored recalled at
     * version 5 with deleted at version 3 is skipped, while deleted at version 7 replaces it. An
     * "active" state is never written.
     */
    void storeMessageState(String actor, String gid, String messageId, long version, String state) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if ("hidden".equals(state)) {
            ContentValues values = new ContentValues();
            values.put("actor", actor); values.put("gid", gid); values.put("messageId", messageId);
            long row = db.insertWithOnConflict("hidden_ids", null, values, SQLiteDatabase.CONFLICT_IGNORE);
            if (row == -1) { try (Cursor c = db.rawQuery("SELECT 1 FROM hidden_ids WHERE actor=? AND gid=? AND messageId=?", new String[]{actor, gid, messageId})) {
                if (!c.moveToFirst()) throw new SQLiteException("Hidden source was not persisted"); } }
            return;
        }
        try (Cursor c = db.rawQuery("SELECT version,state FROM tombstones WHERE actor=? AND gid=? AND messageId=?", new String[]{actor, gid, messageId})) { if (c.moveToFirst() && (c.getLong(0) > version || "deleted".equals(c.getString(1)) || "active".equals(state))) return; }
        if ("active".equals(state)) return;
        ContentValues values = new ContentValues(); values.put("actor", actor); values.put("gid", gid); values.put("messageId", messageId); values.put("version", version); values.put("state", state);
        if (db.insertWithOnConflict("tombstones", null, values, SQLiteDatabase.CONFLICT_REPLACE) == -1)
            throw new SQLiteException("Source tombstone was not persisted");
    }

    /**
     * The peer id is converted to its private conversation key before storing, and the cache is
     * marked so later visibility queries include this actor.
     */
    void hideMessages(String actor, String gid, List<String> ids) {
        SQLiteDatabase db = dbHelper.getWritableDatabase(); db.beginTransaction();
        try { for (String id : ids) storeMessageState(actor, MessageKeys.privateConversationId(gid), id, 0, "hidden"); db.setTransactionSuccessful(); }
        finally { db.endTransaction(); } hiddenCache.put(actor, true);
    }

    /**
     * Every message must be type 0, belong to gid and have keys; one bad entry rejects the whole
     * request before any work. The keys become local hidden marks. Local ids are deleted from the
     * IM store, and the sender's own sequences are passed to the outbox.
     */
    public void deleteMessages(String gid, List<QueryMessageBean> messages, Callback2 callback) {
        String actor = getCurrentActor(); String session = UserSession.getImTokenRaw();
        Set<String> ids = new LinkedHashSet<>(); Set<Long> localIds = new LinkedHashSet<>();
        Set<Long> modeSequences = new LinkedHashSet<>();
        if (actor.isEmpty() || gid == null || gid.isEmpty() || messages == null || messages.isEmpty()) {
            callback.onResult(null, "无法确认待删除消息，请重新打开聊天");
            return;
        }
        for (QueryMessageBean message : messages) {
            if (message == null || message.getType() != 0
                    || !gid.equals(message.getConvId()) || MessageKeys.keysOf(message).isEmpty()) {
                callback.onResult(null, "无法确认待删除消息，请重新打开聊天");
                return;
            }
            ids.addAll(MessageKeys.keysOf(message));
            if (message.getMid() > 0) localIds.add(message.getMid());
            if (message.getSeq() > 0 && actor.equals(message.getFrom())) {
                modeSequences.add(message.getSeq());
            }
        }
        workerPool.execute(() -> {
            if (!isCurrentSession(actor, session)) return;
            String error;
            try {
                // The hidden marks are written in one transaction before anything else, so a
                // storage failure stops the delete and reports an error.
                SQLiteDatabase db = dbHelper.getWritableDatabase(); db.beginTransaction();
            try {
                for (String id : ids) storeMessageState(actor,
                        MessageKeys.privateConversationId(gid), id, 0, "hidden");
                db.setTransactionSuccessful();
            } finally { db.endTransaction(); } hiddenCache.put(actor, true);
                error = null;
                ModerationSendQueue outbox = ModerationSendQueue.peekInstance();
                if (outbox != null) outbox.onConversationRead(actor, session, gid, modeSequences);
                // Local message cleanup failing is only logged; the hidden marks already keep the
                // messages out of view.
                if (isCurrentSession(actor, session)) {
                    try { ManagementDaoProxy.deleteHiddenMessages(
                            context, this, actor, gid, localIds);
                    } catch (RuntimeException local) {
                        Log.e("MsgDelete", "Private message local cleanup deferred: "
                                + local.getClass().getSimpleName());
                    }
                }
            } catch (Exception e) { error = "删除失败，请重试"; }
            final String resultError = error;
            mainHandler.post(() -> { if (isCurrentSession(actor, session)) {
                if (resultError == null) notifyGroupChanged(gid);
                callback.onResult(null, resultError);
            } });
        });
    }

    /**
     * Each returned item is stored, and any storage failure replaces a successful reply with an
     * error. Listeners are still notified so partial results show.
     */
    public void setVisibility(String gid, JSONArray messageIds, Callback2 cb) {
        String actor = getCurrentActor(); String session = UserSession.getImTokenRaw();
        try { runGroupAction("visibility", singleJson("gid", gid).put("messageIds", messageIds), (r, e) -> {
                if (!isCurrentSession(actor, session)) return; String error = e;
                if (e == null && r != null) { JSONArray items = r.optJSONArray("items");
                    if (items != null) for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.optJSONObject(i);
                        if (item != null && !applyMessageState(actor, session, gid, item, r.optLong("version", 0)))
                            error = "引用来源状态未能保存，请稍后重试";
                    }
                    notifyGroupChanged(gid);
                } cb.onResult(r, error); });
        } catch (Exception e) { cb.onResult(null, e.getMessage()); }
    }
    /**
     * Active and hidden is treated as "hidden". Active items extend the quote hold and cache the
     * parsed source content. Any other state starts a cooldown and is persisted. The method
     * returns false only on a session change, a missing id or a storage failure.
     */
    private boolean applyMessageState(String actor, String session, String gid, JSONObject item, long version) {
        if (!isCurrentSession(actor, session)) return false;
        String messageId = item.optString("messageId"); if (messageId.isEmpty()) return false;
        String state = item.optString("state", "active"); if ("active".equals(state) && item.optBoolean("hidden")) state = "hidden";
        long now = SystemClock.elapsedRealtime();
        if ("active".equals(state)) {
            quoteTracker.extendHold(actor, session, gid, messageId, now);
            try {
                String sourcePayload = singleJson("gid", gid)
                        .put("items", new JSONArray().put(item)).toString();
                MessageContentParser parsed = MessageStateResolver.resolveMessageState(
                        MessageContentParser.create("", "").withState(gid, messageId, "active"),
                        sourcePayload);
                messageSyncer.put(actor, session, parsed);
            } catch (Exception ignored) {}
            return true;
        }
        quoteTracker.applyCooldown(actor, session, gid, messageId, now);
        try { storeMessageState(actor, gid, messageId, version, state); return true; }
        catch (RuntimeException e) { return false; }
    }

    /**
     * Cached content is returned only while the private key is cooling down in the tracker;
     * otherwise the result is null.
     */
    public MessageContentParser resolveMessage(String gid, MessageContentParser message) {
        String currentActor = getCurrentActor();
        String session = UserSession.getImTokenRaw();
        if (!quoteTracker.isCoolingDown(currentActor, session,
                PRIVATE_PREFIX + gid, message.key, SystemClock.elapsedRealtime())) return null;
        return messageSyncer.getPrivate(currentActor, session, gid, message);
    }

    /**
     * Personal mute or ban messages take precedence. Group send settings default to allowed per
     * kind, and a personal media restriction applies while selfMediaUntil is -1 (no end) or still
     * in the future. The slow-mode wait is rounded up to whole seconds with a minimum of 1; for
     * example, 1500 ms left gives (1500 + 999) / 1000 = 2 seconds.
     */
    public String getSendBlockReason(String gid, int contentType) {
        String legacy = getMuteMessage(gid);
        if (legacy != null) return legacy;
        GroupState state = groupStates.get(gid);
        if (state == null || !isCurrentSession(state.actor, state.session)) return null;
        JSONObject snapshot = state.state;
        if (!snapshot.optBoolean("phaseTwoEnabled")) return null;
        JSONObject raw = snapshot.optJSONObject("sendSettings");
        Map<String, Boolean> permissions = new HashMap<>();
        if (raw != null) for (String kind : Arrays.asList("text", "image", "video", "audio", "file", "other"))
            permissions.put(kind, raw.optBoolean(kind, true));
        JSONObject selfMedia = snapshot.optJSONObject("selfMediaPermissions");
        long selfMediaUntil = snapshot.optLong("selfMediaUntil");
        if (selfMedia != null && (selfMediaUntil == -1
                || selfMediaUntil > ManagementHelper.getServerTimeMillis(snapshot)))
            for (String kind : Arrays.asList("text", "image", "video", "audio", "file", "other"))
                if (!selfMedia.optBoolean(kind, true)) permissions.put(kind, false);
        String reason = OperationUtils.blockReason(snapshot.optInt("role"), permissions, contentType,
                snapshot.optLong("slowUntil"), ManagementHelper.getServerTimeMillis(snapshot));
        if ("media_restricted".equals(reason)) return "本群暂不允许发送此类消息";
        if ("slow_mode".equals(reason)) return "慢速模式，请等待 "
                + Math.max(1, (snapshot.optLong("slowUntil")
                - ManagementHelper.getServerTimeMillis(snapshot) + 999) / 1000) + " 秒后再发送";
        return null;
    }

    /**
     * Disabled snapshots are never stored. The compare and put run under one monitor, so a lower
     * version is always rejected, as is an equal version with an older serverTime; for example,
     * stored version 3 and incoming 2 keeps 3. The entry is tagged with the session current at
     * write time.
     */
    private void cacheGroupState(String gid, JSONObject state) {
        if (!state.optBoolean("enabled")) return;
        synchronized (groupStates) {
            GroupState current = groupStates.get(gid);
            if (current != null && isCurrentSession(current.actor, current.session)) {
                long currentVersion = current.state.optLong("version");
                if (currentVersion > state.optLong("version") || currentVersion == state.optLong("version")
                        && current.state.optLong("serverTime") > state.optLong("serverTime")) return;
            }
            groupStates.put(gid, new GroupState(getCurrentActor(), UserSession.getImTokenRaw(), state));
        }
    }
    /**
     * Returns a copy made by reserialising, so callers can edit it without touching the shared
     * snapshot.
     */
    public JSONObject getGroupJson(String gid) {
        GroupState state = groupStates.get(gid);
        if (state == null || !isCurrentSession(state.actor, state.session)) return null;
        try { return new JSONObject(state.state.toString()); } catch (JSONException e) { return null; }
    }
    /**
     * Only replies with a positive serverTime are used. Capabilities schedule this actor's own
     * mute and media expiries, and members replies schedule one expiry per listed member.
     */
    private void applyServerState(String path, JSONObject payload, JSONObject response) {
        long serverTime = response.optLong("serverTime", 0); long received = SystemClock.elapsedRealtime();
        if (serverTime <= 0) return; String gid = payload.optString("gid");
        if ("capabilities".equals(path)) { scheduleExpiry(gid, "self", response.optLong("selfMutedUntil"), serverTime, received);
            scheduleExpiry(gid, "self_media", response.optLong("selfMediaUntil"), serverTime, received); }
        JSONArray items = response.optJSONArray("items"); if ("members".equals(path) && items != null) for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i); if (item != null) scheduleExpiry(gid, item.optString("uid"), item.optLong("muteUntil"), serverTime, received);
        }
    }
    /**
     * ElapsedTimeMath turns the server-time deadline into an elapsedRealtime target. A
     * non-positive target removes the key, so no expiry fires.
     */
    private void scheduleExpiry(String gid, String subject, long until, long serverTime, long received) {
        String key = getCurrentActor() + "|" + gid + "|" + subject;
        long target = ElapsedTimeMath.addCappedDelta(until, serverTime, received);
        if (target > 0) expiryTimes.put(key, target); else expiryTimes.remove(key);
    }
    /**
     * Iteration works on a snapshot, so a listener may add or remove listeners during changed.
     */
    private final Set<ChangeListener> listeners = new CopyOnWriteArraySet<>();
    /**
     * The actor the poll bookkeeping belongs to; pollAll resets that bookkeeping when the current
     * actor differs.
     */
    private volatile String syncedActor = "";

    /**
     * Database version 1. onUpgrade throws, so raising the version requires a written migration.
     */
    private static final class ManagementDbHelper extends SQLiteOpenHelper {
        ManagementDbHelper(Context context) {
            super(context, "management-v1.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase database) {
            database.execSQL("CREATE TABLE hidden_ids(actor TEXT,gid TEXT,messageId TEXT,PRIMARY KEY(actor,gid,messageId))");
            database.execSQL("CREATE TABLE deliveries(actor TEXT,gid TEXT,mid INTEGER,messageId TEXT,PRIMARY KEY(actor,gid,mid))");
            database.execSQL("CREATE TABLE clears(actor TEXT,gid TEXT,seq INTEGER,PRIMARY KEY(actor,gid))");
            // Operations are keyed by actor and id, so the same id under two actors stays
            // separate.
            database.execSQL("CREATE TABLE operations(actor TEXT,gid TEXT,id TEXT,payload TEXT,status TEXT,result TEXT,PRIMARY KEY(actor,id))");
            // Keyed by actor, gid and cursor, so an event that is delivered twice is stored once.
            database.execSQL("CREATE TABLE events(actor TEXT,gid TEXT,cursor INTEGER,payload TEXT,PRIMARY KEY(actor,gid,cursor))");
            database.execSQL("CREATE TABLE cursors(actor TEXT,gid TEXT,cursor INTEGER,PRIMARY KEY(actor,gid))");
            database.execSQL("CREATE TABLE tombstones(actor TEXT,gid TEXT,messageId TEXT,version INTEGER,state TEXT,PRIMARY KEY(actor,gid,messageId))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            throw new IllegalStateException("Explicit management migration required");
        }
    }

    /**
     * A snapshot together with the actor and raw session that stored it. The JSON object is
     * shared, so readers go through getGroupJson for copies, and applyGroupEvent copies it before
     * editing.
     */
    private static final class GroupState {
        final String actor;
        final String session;
        final JSONObject state;

        GroupState(String actor, String session, JSONObject state) {
            this.actor = actor;
            this.session = session;
            this.state = state;
        }
    }
}
