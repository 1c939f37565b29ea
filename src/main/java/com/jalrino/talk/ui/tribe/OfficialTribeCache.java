/*
 * Caches, for the signed-in scope, whether each group id (gid) is an official tribe. It keeps
 * records in a VersionStore in memory and in a private SharedPreferences file. isOfficialTribe
 * loads any persisted record on first use. requestRefresh queues the gid, and a short main-thread
 * delay gathers queued gids into one batched POST, with at most one request outstanding. Each
 * returned item goes through saveTribe, which persists the record and notifies weakly held
 * listeners. Every entry point except removeListener first calls resetIfScopeChanged, so a change
 * of base URL, user id or account drops cached, pending and throttle state.
 */
package com.jalrino.talk.ui.tribe;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.jalrino.common.baseapp.BaseApplication;
import com.jalrino.talk.config.RequestSigner;
import com.jalrino.talk.ui.api.ApiUrls;
import com.jalrino.talk.ui.api.ServerApi;
import com.jalrino.talk.ui.api.UserPrefs;
import com.netease.nim.uikit.common.http.NimHttpClient;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OfficialTribeCache {

    /**
     * Called synchronously from saveTribe; for server results that is the main thread.
     */
    public interface OfficialTribeListener {
        void onTribeUpdated(String gid);
    }

    /**
     * Flush timers and response handling run on this main-looper handler, and the static state
     * below has no locking.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final VersionStore store = new VersionStore();
    private static final List<WeakReference<OfficialTribeListener>> listeners = new ArrayList<>();
    /**
     * Per gid, the elapsedRealtime at which it was last sent in a batch, not when it was
     * requested.
     */
    private static final Map<String, Long> lastFetchTimes = new HashMap<>();
    /**
     * Insertion-ordered and duplicate-free, so a gid requested twice before a flush is sent once,
     * in its first position.
     */
    private static final LinkedHashSet<String> pendingGids = new LinkedHashSet<>();

    /**
     * Empty while no user id or account is known, which turns every read into false and every
     * write or refresh into a no-op.
     */
    private static String scopeKey = "";
    /**
     * True from sending a batch until its response is handled, so batches never overlap.
     */
    private static boolean requestInFlight;
    private static boolean flushScheduled;

    private OfficialTribeCache() {
    }

    private static String buildScopeKey() {
        String userId = UserPrefs.getId();
        String account = UserPrefs.getAccount();
        // Joins base URL, user id and account with '|' separators.
        return TextUtils.isEmpty(userId) || TextUtils.isEmpty(account)
                ? "" : ApiUrls.BASE_URL + "|" + userId + "|" + account;
    }

    /**
     * Listeners and the in-flight and scheduled flags survive a scope change; a response for the
     * old scope is discarded by the check in the response handler.
     */
    private static void resetIfScopeChanged() {
        String next = buildScopeKey();
        if (next.equals(scopeKey)) {
            return;
        }
        scopeKey = next;
        store.clear();
        lastFetchTimes.clear();
        pendingGids.clear();
    }

    private static void notifyListeners(String gid) {
        // Live listeners are copied and cleared references pruned before any callback, so a
        // listener that adds or removes listeners while being notified does not disturb the
        // iteration.
        List<OfficialTribeListener> active = new ArrayList<>();
        for (Iterator<WeakReference<OfficialTribeListener>> it = listeners.iterator(); it.hasNext(); ) {
            OfficialTribeListener listener = it.next().get();
            if (listener == null) {
                it.remove();
            } else {
                active.add(listener);
            }
        }
        for (OfficialTribeListener listener : active) {
            listener.onTribeUpdated(gid);
        }
    }

    public static boolean isOfficialTribe(String gid) {
        resetIfScopeChanged();
        loadFromPrefs(gid);
        // Because the persisted record is loaded first, the answer survives process restarts.
        // Without a scope the result is false.
        return !scopeKey.isEmpty() && store.isReady(gid);
    }

    public static void requestRefresh(String gid) {
        resetIfScopeChanged();
        // Rejects null and any gid that is not 1 to 128 letters, digits, underscores or hyphens.
        if (scopeKey.isEmpty() || gid == null || !gid.matches("[A-Za-z0-9_-]{1,128}")) {
            return;
        }
        Long last = lastFetchTimes.get(gid);
        // Example: a gid sent at t=0 is ignored at t=20 s and queued again at t=30 s;
        // clearFetchTimes lifts this throttle.
        if (last != null && SystemClock.elapsedRealtime() - last < 29_000L) {
            return;
        }
        pendingGids.add(gid);
        scheduleFlush();
    }

    private static void loadFromPrefs(String gid) {
        // A record already in memory is never replaced by the saved copy.
        if (store.getRecord(gid) != null || scopeKey.isEmpty()) {
            return;
        }
        String raw = prefs().getString(prefKey(gid), null);
        if (raw == null) {
            return;
        }
        // A corrupt or incomplete saved value is ignored and leaves the slot empty.
        try {
            JSONObject j = new JSONObject(raw);
            store.putRecord(gid, j.getInt("tribe_id"), j.getBoolean("official"), j.getLong(
                    "official_revision"));
        } catch (Exception ignored) {
        }
    }

    private static SharedPreferences prefs() {
        return BaseApplication.getAppContext().getSharedPreferences(
                "mina_official_tribes_v1", Context.MODE_PRIVATE);
    }

    public static void saveTribe(String gid, Integer tribeId, Boolean official, Long revision) {
        if (tribeId == null || official == null || revision == null) {
            return;
        }
        resetIfScopeChanged();
        if (scopeKey.isEmpty()) {
            return;
        }
        // putRecord then sees the persisted record, if any, before the new values.
        loadFromPrefs(gid);
        // When putRecord returns false, nothing is written and no listener is called.
        if (!store.putRecord(gid, tribeId, official, revision)) {
            return;
        }
        try {
            JSONObject j = new JSONObject()
                    .put("tribe_id", tribeId)
                    .put("official", official)
                    .put("official_revision", revision);
            prefs().edit().putString(prefKey(gid), j.toString()).apply();
        } catch (JSONException ignored) {
        }
        notifyListeners(gid);
    }

    // The length prefix keeps the scope and the gid apart in the key.
    private static String prefKey(String gid) {
        // Example: scope "ab" and gid "c" give "2:abc".
        return scopeKey.length() + ":" + scopeKey + gid;
    }

    private static void scheduleFlush() {
        // At most one delayed flush is posted at a time, and none while a batch is in flight; the
        // response handler calls this again to send what is left.
        if (flushScheduled || requestInFlight || pendingGids.isEmpty()) {
            return;
        }
        flushScheduled = true;
        // The 150 ms delay lets a burst of requestRefresh calls share one batch.
        mainHandler.postDelayed(OfficialTribeCache::flushPendingBatch, 150L);
    }

    private static void flushPendingBatch() {
        flushScheduled = false;
        resetIfScopeChanged();
        if (scopeKey.isEmpty() || requestInFlight || pendingGids.isEmpty()) {
            return;
        }
        List<String> batch = new ArrayList<>();
        Iterator<String> it = pendingGids.iterator();
        // Takes at most 100 gids in request order, leaving the rest pending. Stamping each gid
        // here starts its 29-second throttle.
        while (it.hasNext() && batch.size() < 100) {
            String gid = it.next();
            it.remove();
            batch.add(gid);
            lastFetchTimes.put(gid, SystemClock.elapsedRealtime());
        }
        // Captured so a response arriving after an account switch or token change is dropped.
        String scope = scopeKey;
        String token = UserPrefs.getToken();
        requestInFlight = true;
        try {
            JSONArray gids = new JSONArray(batch);
            String postBody = "cxuserid=" + urlEncode(UserPrefs.getId()) +
                    "&accid=" + urlEncode(UserPrefs.getAccount()) +
                    "&cx_username=" + urlEncode(UserPrefs.getAccount()) +
                    "&cx_usertoken=" + urlEncode(token) +
                    "&current_version=" + urlEncode("1.0.12") +
                    "&gids=" + urlEncode(gids.toString());
            NimHttpClient.getInstance().executeMetadata(ApiUrls.BASE_URL + "tribe/official/batch",
                    RequestSigner.sign(postBody),
                    (body, code, exception) -> mainHandler.post(() -> {
                        requestInFlight = false;
                        resetIfScopeChanged();
                        if (scope.equals(scopeKey) && TextUtils.equals(token, UserPrefs.getToken())) {
                            try {
                                JSONObject root = new JSONObject(ServerApi.decryptResponse(body));
                                if (ServerApi.isSuccessCode(root.optString("code"))) {
                                    JSONObject data = root.optJSONObject("resultData");
                                    if (data == null) {
                                        // resultData may come as a nested object or as a JSON
                                        // string; both are parsed.
                                        String raw = root.optString("resultData");
                                        if (!raw.isEmpty()) {
                                            data = new JSONObject(raw);
                                        }
                                    }
                                    JSONArray items = data == null ? null : data.optJSONArray("items");
                                    if (items != null) {
                                        for (int i = 0; i < items.length(); i++) {
                                            JSONObject item = items.optJSONObject(i);
                                            // Only gids from this batch with a non-null revision
                                            // are saved. An exception from one item ends the loop
                                            // for the items after it.
                                            if (item != null && batch.contains(item.optString("gid"))
                                                    && !item.isNull("official_revision")) {
                                                saveTribe(item.getString("gid"), item.getInt("tribe_id"),
                                                        item.getBoolean("official"),
                                                        item.getLong("official_revision"));
                                            }
                                        }
                                    }
                                }
                            } catch (Exception ignored) {
                            }
                            scheduleFlush();
                        } else {
                            scheduleFlush();
                        }
                    }));
        } catch (Exception e) {
            requestInFlight = false;
            scheduleFlush();
        }
    }

    /**
     * Compared by identity and held weakly, so the caller must keep its own strong reference or
     * the listener is silently dropped.
     */
    public static void addListener(OfficialTribeListener listener) {
        resetIfScopeChanged();
        for (WeakReference<OfficialTribeListener> ref : listeners) {
            if (ref.get() == listener) {
                return;
            }
        }
        listeners.add(new WeakReference<>(listener));
    }

    public static void removeListener(OfficialTribeListener listener) {
        listeners.removeIf(ref -> ref.get() == null || ref.get() == listener);
    }

    /**
     * Lets every gid in the current scope be requested again at once.
     */
    public static void clearFetchTimes() {
        resetIfScopeChanged();
        lastFetchTimes.clear();
    }

    private static String urlEncode(String value) throws Exception {
        // A null value is sent as an empty parameter.
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }
}
