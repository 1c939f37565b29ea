/*
 * Wraps the RID server endpoints behind a feature switch. Every public entry point first checks
 * isEnabled, and while it returns false it answers at once with a disabled result and sends
 * nothing. When the feature is enabled, checkEnabled and fetchInfo go through two process-wide
 * TimedCache instances whose loaders call request. request form-encodes and signs the parameters,
 * sends them through NimHttpClient, decrypts and parses the reply, and writes bind or allocate
 * results straight into the info cache. The info cache is keyed by the logged-in account, so a
 * different account never sees another's entry.
 */
package com.jalrino.talk.ui.member;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalrino.talk.security.RequestSigner;
import com.jalrino.talk.ui.account.AppPrefs;
import com.jalrino.talk.ui.account.MinaApi;
import com.jalrino.talk.utils.DeviceIdUtil;
import com.jalrino.talk.utils.PreferenceStore;
import com.netease.nim.uikit.common.http.NimHttpClient;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public final class RidApi {

    public interface ResponseCallback {
        void success(JSONObject resultData, String rawText);
        void failure(String code, String message);
    }

    public interface OptionsCallback {
        void onResult(boolean enabled);
        void onUnavailable();
    }

    /**
     * Holds the picked RID fields for one account at a time; request uses its version number to
     * avoid overwriting newer data with an older reply.
     */
    private static final TimedCache<JSONObject> infoCache =
            new TimedCache<>(SystemClock::elapsedRealtime);
    /**
     * Holds the server's enabled flag under one fixed key, so repeated checks within the cache
     * lifetime reuse one answer and concurrent checks share one request.
     */
    private static final TimedCache<Boolean> enabledCache =
            new TimedCache<>(SystemClock::elapsedRealtime);

    private RidApi() {
    }

    /**
     * Copies only the top-level entries, so callers that add or remove keys do not change the
     * cached object; nested values are still shared.
     */
    private static JSONObject copyJson(JSONObject object) {
        return object == null ? null : new JSONObject(new LinkedHashMap<>(object));
    }

    /**
     * Always produces exactly these five keys, so cached info and bind or allocate results have
     * the same shape whatever else the server returned.
     */
    private static JSONObject pickRidFields(JSONObject resultData) {
        JSONObject rid = new JSONObject();
        for (String key : Arrays.asList("rid_status", "rid", "rid_phase", "rid_claim_status", "rid_claim_url")) {
            rid.put(key, resultData.getString(key));
        }
        return rid;
    }

    // The RID feature is switched off in this build.
    public static boolean isEnabled() {
        return false;
    }

    /**
     * Resolves to onResult(false) at once while the feature is off; otherwise the answer comes
     * from enabledCache, which calls the options endpoint only when no fresh value exists.
     */
    public static void checkEnabled(OptionsCallback callback) {
        if (!isEnabled()) {
            callback.onResult(false);
            return;
        }
        final OptionsCallback snapshot = callback;
        enabledCache.load("public-rid-options", false,
                cb -> request("options", Collections.emptyMap(), false, new ResponseCallback() {
                    @Override
                    public void success(JSONObject result, String raw) {
                        // Anything other than a real Boolean, including a missing key, is treated
                        // as a failed load, so the caller gets onUnavailable rather than a guessed
                        // value.
                        if (!(result.get("enabled") instanceof Boolean)) {
                            cb.failure("invalid", "状态响应无效");
                            return;
                        }
                        cb.onSuccess(Boolean.TRUE.equals(result.get("enabled")));
                    }

                    @Override
                    public void failure(String code, String message) {
                        cb.failure(code, message);
                    }
                }),
                new TimedCache.Callback2<Boolean>() {
                    @Override
                    public void onSuccess(Boolean enabled) {
                        // A server-side disable also drops the cached per-account info, so
                        // getCachedInfo returns null afterwards.
                        if (!enabled) {
                            clearCache();
                        }
                        snapshot.onResult(enabled);
                    }

                    @Override
                    public void failure(String code, String message) {
                        // Every load failure, whatever its code, maps to onUnavailable; the code
                        // and message are not passed on.
                        snapshot.onUnavailable();
                    }
                });
    }

    public static void clearCache() {
        infoCache.clear();
    }

    public static JSONObject getCachedInfo() {
        // Returns a copy, or null when the feature is off, no account is logged in, or the cache
        // holds another account's data; the age of the entry is not checked here.
        return isEnabled() ? copyJson(infoCache.get(AppPrefs.getAccount())) : null;
    }

    /**
     * refresh true bypasses a fresh cached value and supersedes any load already in flight; false
     * reuses an entry younger than the cache lifetime.
     */
    public static void fetchInfo(boolean refresh, ResponseCallback callback) {
        if (!isEnabled()) {
            callback.failure("RID_DISABLED", "功能暂未开放");
            return;
        }
        infoCache.load(AppPrefs.getAccount(), refresh,
                cb -> request("my", Collections.emptyMap(), true, new ResponseCallback() {
                    @Override
                    public void success(JSONObject result, String raw) {
                        cb.onSuccess(pickRidFields(result));
                    }

                    @Override
                    public void failure(String code, String message) {
                        cb.failure(code, message);
                    }
                }),
                new TimedCache.Callback2<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject value) {
                        // rawText is always empty because the value may come from the cache rather
                        // than from a response body.
                        callback.success(copyJson(value), "");
                    }

                    @Override
                    public void failure(String code, String message) {
                        callback.failure(code, message);
                    }
                });
    }

    /**
     * The device token comes from the stored preference, falls back to DeviceIdUtil, and is sent
     * as an empty string if both give null.
     */
    public static Map<String, String> buildParams(Context context, String username) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("rid", username);
        String deviceToken = PreferenceStore.getString(context, "android_imei_oaid");
        if (TextUtils.isEmpty(deviceToken)) {
            deviceToken = DeviceIdUtil.getDeviceId(context);
        }
        params.put("deviceToken", deviceToken == null ? "" : deviceToken);
        params.put("device_name", Build.MODEL);
        params.put("current_version", "1.0.14");
        return params;
    }

    /**
     * Only actions in the fixed list reach the network; any other action gets code 400.
     * Authenticated calls add the current account name and token to a copy of params, so the
     * caller's map is not modified.
     */
    public static void request(String action, Map<String, String> params, boolean authenticated,
                               ResponseCallback callback) {
        if (!isEnabled()) {
            callback.failure("RID_DISABLED", "功能暂未开放");
            return;
        }
        if (!Arrays.asList("options", "send-code", "sms-login", "password-login", "my",
                "bind", "allocate", "password/send-code", "password/reset").contains(action)) {
            callback.failure("400", "请求无效");
            return;
        }
        try {
            // The account and cache version are captured before sending, so the reply can be
            // checked against anything that changed while it was in flight.
            String ownerRequest = authenticated ? AppPrefs.getAccount() : null;
            long revision = infoCache.getVersion();
            Map<String, String> requestParams = new LinkedHashMap<>(params);
            if (authenticated) {
                requestParams.put("cx_username", AppPrefs.getAccount());
                requestParams.put("cx_usertoken", AppPrefs.getToken());
            }
            // Parameters keep insertion order; each key and value is URL-encoded as UTF-8 and null
            // values are sent as empty before the whole string is passed to RequestSigner.
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> entry : requestParams.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
            String requestParameters = RequestSigner.sign(form.toString());
            String url = "https://api.chat.example/app/apis/rid/" + action + "?" + requestParameters;
            NimHttpClient.getInstance().execute(url, (responseBody, statusCode, exception) -> {
                // A transport error and an empty body both map to a 503 failure, without looking
                // at statusCode.
                if (exception != null || TextUtils.isEmpty(responseBody)) {
                    callback.failure("503", "连接失败，请稍后重试");
                    return;
                }
                try {
                    JSONObject root = JSON.parseObject(MinaApi.decryptResponse(responseBody));
                    String code = root.getString("code");
                    // Both 0 and 200 count as success; any other code, including a missing one, is
                    // passed to the callback together with the server's msg.
                    if (!"0".equals(code) && !"200".equals(code)) {
                        callback.failure(code, root.getString("msg"));
                        return;
                    }
                    JSONObject resultData = root.getJSONObject("resultData");
                    // A successful reply with no resultData still calls success, with an empty
                    // object.
                    if (resultData == null) {
                        resultData = new JSONObject();
                    }
                    // Only bind and allocate change the stored RID. The cache is written only if
                    // the same account is still logged in and no clear, key switch or other write
                    // has bumped the version since sending. For example, logging out and in as
                    // another account in between leaves the cache untouched.
                    if (authenticated && Arrays.asList("bind", "allocate").contains(action)
                            && Objects.equals(ownerRequest, AppPrefs.getAccount())) {
                        infoCache.putIfVersion(ownerRequest, pickRidFields(resultData), revision);
                    }
                    callback.success(resultData, responseBody);
                } catch (Exception e) {
                    callback.failure("503", "暂时无法完成请求，请稍后重试");
                }
            });
        } catch (Exception e) {
            // Covers encoding and signing errors raised before the request is sent.
            callback.failure("503", "暂时无法完成请求，请稍后重试");
        }
    }
}
