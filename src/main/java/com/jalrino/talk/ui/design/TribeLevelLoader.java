/*
 * Loads the tribe level catalog: once per process from a SharedPreferences cache, then from the
 * server at most once per minute while a user is logged in. An accepted catalog is installed
 * through TribeLevelCatalog.setCurrent and cached under a key built from the base URL. Server
 * updates are also announced to weakly held listeners. The fetch state (fetching, nextFetchTime,
 * requestSeq) is static. The response and the 30-second timeout both run on the main handler and
 * act only while their sequence number is still the latest.
 */
package com.jalrino.talk.ui.design;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalrino.talk.config.RequestSigner;
import com.jalrino.talk.ui.api.ApiUrls;
import com.jalrino.talk.ui.api.ServerApi;
import com.jalrino.talk.ui.api.UserPrefs;
import com.netease.nim.uikit.common.http.NimHttpClient;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class TribeLevelLoader {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Held weakly so registering does not keep owners alive; cleared references are pruned on each
     * add and notify.
     */
    private static final List<WeakReference<Runnable>> listeners = new ArrayList<>();
    private static boolean loaded;
    private static boolean fetching;
    private static long nextFetchTime;
    private static int requestSeq;

    private TribeLevelLoader() {
    }

    static Handler getMainHandler() {
        return mainHandler;
    }

    static void notifyListeners() {
        runLiveListeners();
    }

    /**
     * Live listeners are collected before any runs, so a listener that registers another during
     * its run does not disturb the iteration.
     */
    private static void runLiveListeners() {
        List<Runnable> live = new ArrayList<>();
        Iterator<WeakReference<Runnable>> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            Runnable listener = iterator.next().get();
            if (listener == null) {
                iterator.remove();
            } else {
                live.add(listener);
            }
        }
        for (Runnable listener : live) {
            listener.run();
        }
    }

    static void addListener(@NonNull Runnable listener) {
        Iterator<WeakReference<Runnable>> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().get() == null) {
                iterator.remove();
            }
        }
        // Capped at 512 entries after pruning; further listeners are silently not registered.
        if (listeners.size() < 512) {
            listeners.add(new WeakReference<>(listener));
        }
    }

    static void refreshLevels(@NonNull Context context) {
        Context appContext = context.getApplicationContext();
        String cache_key = TribeLevelSchema.buildCatalogKey(ApiUrls.BASE_URL);
        // The disk cache is read only on the first call; loaded stays true even when the entry is
        // missing or fails to parse.
        if (!loaded) {
            loaded = true;
            SharedPreferences preferences = appContext.getSharedPreferences(
                    "im_tribe_levels", Context.MODE_PRIVATE);
            String cached = preferences.getString(cache_key, null);
            if (cached != null) {
                try {
                    JSONObject cached_json = JSON.parseObject(cached);
                    TribeLevelCatalog.Catalog cached_catalog = parseCatalog(cached_json);
                    // A cached catalog replaces the current one only if its level count is
                    // compatible and isNewerCatalog accepts it with its stored source. Any
                    // exception leaves the current catalog, and no listener is notified for a
                    // cached load.
                    if (TribeLevelSchema.isLevelCountCompatible(
                            TribeLevelCatalog.getCurrent().levels.size(),
                            cached_catalog.levels.size())
                            && TribeLevelCatalog.isNewerCatalog(
                                    TribeLevelCatalog.getCurrent(), cached_catalog,
                                    cached_json.getString("source"))) {
                        TribeLevelCatalog.setCurrent(cached_catalog);
                    }
                } catch (Exception ignored) {
                }
            }
        }

        String account = UserPrefs.getAccount();
        String token = UserPrefs.getToken();
        String user_id = UserPrefs.getId();
        // A request is skipped while one is in flight, within 60 seconds of the last start, or
        // without an account, token and user id.
        if (fetching || SystemClock.elapsedRealtime() < nextFetchTime
                || TextUtils.isEmpty(account) || TextUtils.isEmpty(token)
                || TextUtils.isEmpty(user_id)) {
            return;
        }
        fetching = true;
        // requestSeq identifies this request; the timeout and the response act only while it is
        // still the latest.
        final int seq = ++requestSeq;
        nextFetchTime = SystemClock.elapsedRealtime() + 60_000L;
        // Release the in-flight flag if no response arrives in time.
        mainHandler.postDelayed(() -> {
            // Bumping requestSeq here also makes a late response to this request be dropped.
            if (seq == requestSeq && fetching) {
                fetching = false;
                requestSeq++;
            }
        }, 30_000L);

        try {
            // Each value is URL-encoded as UTF-8; the account is sent twice, as accid and
            // cx_username.
            String query = "cxuserid=" + URLEncoder.encode(user_id, "UTF-8")
                    + "&accid=" + URLEncoder.encode(account, "UTF-8")
                    + "&cx_username=" + URLEncoder.encode(account, "UTF-8")
                    + "&current_version=" + URLEncoder.encode("1.0.12", "UTF-8")
                    + "&cx_usertoken=" + URLEncoder.encode(token, "UTF-8");
            String url = ApiUrls.BASE_URL + "tribe/levelRules";
            // The query gets the schema parameter from TribeLevelSchema and goes through
            // RequestSigner.sign before being sent to tribe/levelRules under BASE_URL.
            NimHttpClient.getInstance().execute(url,
                    RequestSigner.sign(TribeLevelSchema.appendSchemaParam(url, query)), new
                    NimHttpClient.NimHttpCallback() {
                        @Override
                        public void onResponse(String response, int code,
                                               Throwable exception) {
                            // Posted to the main handler, so the shared fetch state and the
                            // catalog swap change on the main thread.
                            getMainHandler().post(() -> {
                                if (seq != requestSeq) {
                                    return;
                                }
                                fetching = false;
                                // fetching is cleared before these checks, so a failed response
                                // still frees the next request; a response is discarded if the
                                // account or token changed after it was requested.
                                if (exception != null
                                        || !TextUtils.equals(account, UserPrefs.getAccount())
                                        || !TextUtils.equals(token, UserPrefs.getToken())) {
                                    return;
                                }
                                try {
                                    JSONObject decoded =
                                            JSON.parseObject(ServerApi.decryptResponse(response));
                                    // Only a success code goes on; the catalog comes from
                                    // resultData, and the same count and revision checks as the
                                    // cache load guard the swap.
                                    if (!ServerApi.isSuccessCode(decoded.getString("code"))) {
                                        return;
                                    }
                                    JSONObject result = decoded.getJSONObject("resultData");
                                    TribeLevelCatalog.Catalog catalog =
                                            parseCatalog(result);
                                    if (!TribeLevelSchema.isLevelCountCompatible(
                                            TribeLevelCatalog.getCurrent().levels.size(),
                                            catalog.levels.size())
                                            || !TribeLevelCatalog.isNewerCatalog(
                                            TribeLevelCatalog.getCurrent(), catalog,
                                            result.getString("source"))) {
                                        return;
                                    }
                                    TribeLevelCatalog.setCurrent(catalog);
                                    // The resultData JSON, source field included, is cached, so
                                    // the next cold start runs the same checks on it.
                                    appContext.getSharedPreferences(
                                            "im_tribe_levels", Context.MODE_PRIVATE)
                                            .edit().putString(cache_key,
                                            result.toJSONString()).apply();
                                    notifyListeners();
                                } catch (Exception ignored) {
                                }
                            });
                        }
                    });
        } catch (Exception e) {
            // If building the request throws, the flag is cleared at once, but nextFetchTime still
            // delays the next attempt by 60 seconds.
            fetching = false;
        }
    }

    /**
     * The Catalog constructor's checks throw IllegalArgumentException for an invalid list; both
     * callers catch it and keep the current catalog.
     */
    static TribeLevelCatalog.Catalog parseCatalog(JSONObject result) {
        TribeLevelCatalogs.LevelCatalog parsed = TribeLevelCatalogParser.parseCatalog(result);
        List<TribeLevelCatalog.Level> levels = new ArrayList<>();
        for (TribeLevelCatalogs.LevelRange range : parsed.levels) {
            levels.add(new TribeLevelCatalog.Level(range.levelCode, range.levelName, range.minMembers, range.maxMembers));
        }
        return new TribeLevelCatalog.Catalog(parsed.minimumVisibleMembers, parsed.revision, levels);
    }
}
