/*
 * Serves the phone-region list to listeners. requestRegions answers at once with the in-memory
 * list, which is either a copy restored once from per-server preferences or the built-in codes,
 * and may then fetch a fresh list. Listeners are held as weak references in a static list. A
 * successful response replaces the list, persists it with its fetch time, and notifies every live
 * listener on the main thread. A sequence number lets only the newest request's response apply,
 * and timestamps space requests at least a minute apart.
 */
package com.jalrino.talk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalrino.talk.config.RequestSigner;
import com.jalrino.talk.ui.api.ApiUrls;
import com.jalrino.talk.ui.api.ServerApi;
import com.netease.nim.uikit.common.http.NimHttpClient;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 手机号地区列表的缓存。
 *
 * <p>请求使用 {@code lx=1} 签名。成功结果持久化 24 小时，1 分钟内只发一次请求。</p>
 */
final class RegionCatalog {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Used only as the 60-second window between requests; whether the stored list has expired is
     * decided by RegionUtil.isWithinDay.
     */
    private static final long CACHE_TTL_MILLIS = 60L * 1000L;
    /**
     * Weak references let a registered listener be garbage-collected without unregistering.
     * Cleared entries are pruned on each registration and on each successful response.
     */
    private static final List<WeakReference<RegionListener>> listeners = new ArrayList<>();
    private static boolean cacheLoaded;
    /**
     * A value of 0 means there is no usable fetch, and isWithinDay always treats 0 as expired.
     */
    private static long lastFetchedAt;
    private static long lastRequestAt;
    /**
     * Incremented for each request; a response is applied only if the value it captured still
     * equals this field.
     */
    private static long requestSeq;
    private static boolean requestInFlight;
    private static List<String> regions = RegionUtil.COUNTRY_CODES;

    interface RegionListener {
        void onRegionsUpdated(List<String> regions);
    }

    private RegionCatalog() { }

    /** 立即回调当前缓存；1 分钟内只发起一次 /msg/regions 请求。 */
    static void requestRegions(Context context, RegionListener listener) {
        Context appContext = context.getApplicationContext();
        // The file name carries the hex hash of ApiUrls.BASE_URL, so lists fetched from different
        // servers do not share a cache.
        SharedPreferences prefs = appContext.getSharedPreferences(
                "phone_region_catalog_" + Integer.toHexString(ApiUrls.BASE_URL.hashCode()),
                Context.MODE_PRIVATE);
        // Preferences are read into memory only on the first call in the process; later calls rely
        // on the static fields.
        if (!cacheLoaded) {
            cacheLoaded = true;
            lastFetchedAt = prefs.getLong("fetched_at", 0L);
            if (RegionUtil.isWithinDay(lastFetchedAt, System.currentTimeMillis())) {
                try {
                    regions = RegionUtil.buildRegionList(JSON.parseArray(
                            prefs.getString("regions", "[]"), String.class));
                } catch (Exception error) {
                    // Local storage is not a trusted input: a corrupt/stale JSON entry must be
                    // treated as an expired cache instead of suppressing the startup refresh.
                    regions = RegionUtil.COUNTRY_CODES;
                    lastFetchedAt = 0L;
                }
            }
        }
        long now = System.currentTimeMillis();
        // This check runs on every call, so a list restored at startup falls back to the built-in
        // codes once 24 hours pass within the same process.
        if (!RegionUtil.isWithinDay(lastFetchedAt, now)) {
            // 缓存过期时回退到内置列表。
            regions = RegionUtil.COUNTRY_CODES;
        }
        for (java.util.Iterator<WeakReference<RegionListener>> iterator = listeners.iterator();
             iterator.hasNext();) {
            RegionListener registered = iterator.next().get();
            // An existing entry for the same listener is removed before it is re-added, so each
            // listener is registered once and repeated calls cause no duplicate notifications.
            if (registered == null || registered == listener) {
                iterator.remove();
            }
        }
        listeners.add(new WeakReference<>(listener));
        // This first callback runs synchronously on the caller's thread, before any network work.
        listener.onRegionsUpdated(regions);

        // Together the three checks allow a request only when at least 60 seconds have passed
        // since the last request start and since the last successful fetch. For example, with
        // lastRequestAt=100000, now=130000 returns here while now=170000 goes on. The now >=
        // lastRequestAt guard lets a request through when the clock has moved backwards.
        if (requestInFlight && now >= lastRequestAt
                && now - lastRequestAt < CACHE_TTL_MILLIS) return;
        if (RegionUtil.isWithinDay(lastFetchedAt, now)
                && now - lastFetchedAt < CACHE_TTL_MILLIS) return;
        if (now >= lastRequestAt && now - lastRequestAt < CACHE_TTL_MILLIS) return;
        requestInFlight = true;
        lastRequestAt = now;
        final long expectedRequest = ++requestSeq;
        try {
            String query = "lx=1";
            String signature = RequestSigner.sign(query);
            NimHttpClient.getInstance().execute(ApiUrls.BASE_URL + "msg/regions",
                    signature, (response, code, error) -> {
                        List<String> parsedRegions = null;
                        String regionVersion = "";
                        try {
                            // This runs on the HTTP client's callback thread. An error, a null
                            // response, a failed code or a missing regions array all leave
                            // parsedRegions null.
                            if (error == null && response != null) {
                                JSONObject envelope = JSON.parseObject(
                                        ServerApi.decryptResponse(response));
                                if (ServerApi.isSuccessCode(envelope.getString("code"))) {
                                    JSONObject resultData = envelope.getJSONObject("resultData");
                                    if (resultData != null && resultData.getJSONArray("regions") != null) {
                                        parsedRegions = RegionUtil.buildRegionList(JSON.parseArray(
                                                resultData.getJSONArray("regions").toJSONString(),
                                                String.class));
                                        regionVersion = resultData.getString("version");
                                    }
                                }
                            }
                        } catch (Exception parseError) {
                            // 解析失败时保留当前缓存。
                        }
                        final List<String> nextRegions = parsedRegions;
                        final String nextVersion = regionVersion;
                        // Shared state changes only inside this main-thread post, so every update
                        // after the first reaches listeners on the main thread.
                        mainHandler.post(() -> {
                            // 忽略被新请求取代的旧响应；失败时保留仍可用的本地缓存。
                            if (expectedRequest != requestSeq) return;
                            // Only the newest request clears the flag. On failure lastFetchedAt is
                            // unchanged, so a later call may retry once the 60-second window has
                            // passed.
                            requestInFlight = false;
                            if (nextRegions == null) return;
                            regions = nextRegions;
                            lastFetchedAt = System.currentTimeMillis();
                            prefs.edit()
                                    .putString("regions", JSON.toJSONString(nextRegions))
                                    .putString("version", nextVersion)
                                    .putLong("fetched_at", lastFetchedAt)
                                    .apply();
                            for (java.util.Iterator<WeakReference<RegionListener>> iterator =
                                         listeners.iterator(); iterator.hasNext();) {
                                if (iterator.next().get() == null) {
                                    iterator.remove();
                                }
                            }
                            // Notifying over a copy lets a listener call requestRegions, which
                            // edits the list, without breaking this loop.
                            for (WeakReference<RegionListener> reference
                                    : new ArrayList<>(listeners)) {
                                RegionListener registered = reference.get();
                                if (registered != null) {
                                    registered.onRegionsUpdated(regions);
                                }
                            }
                        });
                    });
        } catch (Exception error) {
            // lastRequestAt stays set, so a request that failed to start still blocks new ones for
            // 60 seconds.
            requestInFlight = false;
        }
    }
}
