/*
 * Keeps the process-wide tribe level catalog current. The first call loads the copy saved in
 * SharedPreferences. Each call may then start one signed server request, throttled to once a
 * minute and only while account, token and user id are all set. The response is handled on the
 * main looper. requestSeq and refreshInFlight drop stale or timed-out answers, and an accepted
 * catalog must pass the schema and revision checks. It is then installed, persisted and announced
 * to the callbacks registered through addCallback.
 */
package com.jalrino.talk.ui.design;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalrino.talk.security.RequestSigner;
import com.jalrino.talk.ui.account.ApiUtils;
import com.jalrino.talk.ui.account.UserSession;
import com.netease.nim.uikit.common.http.NimHttpClient;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Fetches, validates and caches the server's tribe level configuration.
 * <p>
 * A catalog only replaces the current one if its revision is not older.
 */
final class TribeLevelRefresher {

    /**
     * Set before the cache is parsed, so a corrupt cached entry is tried only once per process.
     */
    private static boolean levelsLoaded = false;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Blocks overlapping requests. It is cleared by the response, the 30 second timeout or a
     * synchronous failure.
     */
    private static boolean refreshInFlight;
    /**
     * Each request captures its own number. A response whose number no longer matches requestSeq
     * is ignored.
     */
    private static int requestSeq;
    /**
     * An elapsedRealtime deadline starting at 0, so the first eligible call always sends.
     */
    private static long nextRefreshAt;
    /**
     * Held weakly, so a callback only runs while something else keeps a strong reference to it.
     */
    private static final List<WeakReference<Runnable>> pendingCallbacks = new ArrayList<>();

    private TribeLevelRefresher() {
    }

    static Handler getMainHandler() {
        return mainHandler;
    }

    static void notifyCallbacks() {
        runCallbacks();
    }

    private static void runCallbacks() {
        // The live callbacks are copied out first, so a callback that calls addCallback does not
        // modify the list being iterated.
        List<Runnable> alive = new ArrayList<>();
        Iterator<WeakReference<Runnable>> it = pendingCallbacks.iterator();
        while (it.hasNext()) {
            Runnable r = it.next().get();
            if (r != null) {
                alive.add(r);
            } else {
                it.remove();
            }
        }
        for (Runnable r : alive) {
            r.run();
        }
    }

    static void addCallback(Runnable cb) {
        // Remove stale refs before adding
        Iterator<WeakReference<Runnable>> it = pendingCallbacks.iterator();
        while (it.hasNext()) {
            if (it.next().get() == null) it.remove();
        }
        // Once 512 live entries are held, further callbacks are dropped without notice.
        if (pendingCallbacks.size() < 512) pendingCallbacks.add(new WeakReference<>(cb));
    }

    /**
     * Loads the cached catalog once, then fetches the level rules from the server
     * at most once a minute while a user session is present.
     */
    static void refreshLevels(Context context) {
        // The application context is captured by the async callback, so no Activity is retained.
        Context appCtx = context.getApplicationContext();
        String baseUrl = "https://api.chat.example/app/apis/";
        // The key embeds the schema version, so a catalog cached under another schema version is
        // never read back.
        String storageKey = TribeLevelSchema.buildCatalogKey(baseUrl);
        if (!levelsLoaded) {
            levelsLoaded = true;
            SharedPreferences cachePrefs = appCtx.getSharedPreferences("im_tribe_levels", Context.MODE_PRIVATE);
            String cached = cachePrefs.getString(storageKey, null);
            if (cached != null) {
                try {
                    JSONObject data = JSON.parseObject(cached);
                    TribeLevelCatalogs.LevelCatalog cachedCatalog = parseLevelCatalog(data);
                    // Example: a 10-level current catalog rejects a 9-level cached one, while 9 to
                    // 10 is allowed.
                    boolean schemaCompatible = TribeLevelSchema
                            .isLevelCountCompatible(TribeLevelCatalogs.getCatalog().levels.size(), cachedCatalog.levels.size());
                    if (schemaCompatible && TribeLevelCatalogs.isCatalogUpgrade(
                            TribeLevelCatalogs.getCatalog(), cachedCatalog, data.getString("source"))) {
                        TribeLevelCatalogs.setCatalog(cachedCatalog);
                    }
                } catch (Exception ignored) {}
            }
        }
        String currentAccount = UserSession.getAccount();
        String currentToken = UserSession.getToken();
        String currentUid = UserSession.getUserId();
        // All three session values are required, even though only account and token are rechecked
        // when the response arrives.
        if (refreshInFlight || SystemClock.elapsedRealtime() < nextRefreshAt
                || TextUtils.isEmpty(currentAccount) || TextUtils.isEmpty(currentToken) || TextUtils.isEmpty(currentUid)) {
            return;
        }
        refreshInFlight = true;
        int seq = ++requestSeq;
        // The throttle starts before the request is sent, so a failed request still blocks retries
        // for 60 seconds.
        nextRefreshAt = SystemClock.elapsedRealtime() + 60_000L;
        // Give up on a request that has not answered within 30 seconds
        mainHandler.postDelayed(() -> {
            // The seq check keeps this timeout from clearing a newer request's flag. Bumping
            // requestSeq makes the late response fail the check in the response handler.
            if (seq == requestSeq && refreshInFlight) {
                refreshInFlight = false;
                requestSeq++;
            }
        }, 30_000L);
        try {
            String apiUrl = "https://api.chat.example/app/apis/tribe/levelRules";
            // Account goes out as both accid and cx_username, and every value is URL-encoded.
            String params = "cxuserid=" + URLEncoder.encode(currentUid, "UTF-8")
                    + "&accid=" + URLEncoder.encode(currentAccount, "UTF-8")
                    + "&cx_username=" + URLEncoder.encode(currentAccount, "UTF-8")
                    + "&current_version=" + URLEncoder.encode("1.0.14", "UTF-8")
                    + "&cx_usertoken=" + URLEncoder.encode(currentToken, "UTF-8");
            // apiUrl ends with /tribe/levelRules, so appendSchemaParam adds tribe_level_schema=2
            // to these params.
            String url = TribeLevelSchema.appendSchemaParam(apiUrl, params);
            NimHttpClient.getInstance().execute(apiUrl, RequestSigner.sign(url), new NimHttpClient.NimHttpCallback() {
                @Override
                public void onResponse(String response, int code, Throwable error) {
                    // State is read and written only inside this main-looper post, never on the
                    // HTTP callback thread.
                    mainHandler.post(() -> {
                        if (seq != requestSeq) return;
                        refreshInFlight = false;
                        // An answer for a session that logged out or changed token meanwhile is
                        // discarded.
                        if (error != null || !TextUtils.equals(currentAccount, UserSession.getAccount())
                                || !TextUtils.equals(currentToken, UserSession.getToken())) {
                            return;
                        }
                        try {
                            JSONObject json = JSON.parseObject(ApiUtils.decryptResponse(response));
                            // Any non-success code, missing resultData or invalid catalog leaves
                            // the current catalog in place.
                            if (!ApiUtils.isSuccessCode(json.getString("code"))) return;
                            JSONObject data = json.getJSONObject("resultData");
                            TribeLevelCatalogs.LevelCatalog candidate = parseLevelCatalog(data);
                            boolean schemaCompatible = TribeLevelSchema
                                    .isLevelCountCompatible(TribeLevelCatalogs.getCatalog().levels.size(), candidate.levels.size());
                            if (schemaCompatible && TribeLevelCatalogs.isCatalogUpgrade(
                                    TribeLevelCatalogs.getCatalog(), candidate, data.getString("source"))) {
                                TribeLevelCatalogs.setCatalog(candidate);
                                // Only a catalog that passed parsing, the level-count check and
                                // isCatalogUpgrade is written back, so the cache holds a valid
                                // entry.
                                appCtx.getSharedPreferences("im_tribe_levels", Context.MODE_PRIVATE).edit()
                                        .putString(storageKey, data.toJSONString())
                                        .apply();
                                notifyCallbacks();
                            }
                        } catch (Exception ignored) {
                        }
                    });
                }
            });
        } catch (Exception ignored) {
            // Failures before execute returns, such as encoding or signing, clear the flag. The
            // one-minute throttle still applies.
            refreshInFlight = false;
        }
    }

    static TribeLevelCatalogs.LevelCatalog parseLevelCatalog(JSONObject data) {
        return TribeLevelCatalogParser.parseCatalog(data);
    }
}
