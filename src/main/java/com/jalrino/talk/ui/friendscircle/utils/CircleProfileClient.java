/*
 * Reads and updates the Circle profile (cover and media limits) for the signed-in account over the
 * moments API, and caches it per account in shared preferences. Each network call goes through
 * sendRequest, which checks that the IM and app accounts agree, appends URL-encoded parameters to
 * the common parameters, signs the body, and settles the callback on the main thread from either
 * the response or a 35-second timer, whichever comes first. makeProfileCallback turns a result
 * into a Profile and writes it to the cache only if the account is still the one the request
 * started for. uploadCover chains media preparation, file upload and setCircleCover, and rechecks
 * the account after each asynchronous step. The ServerApi overloads only adapt callbacks.
 */
package com.jalrino.talk.ui.friendscircle.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.luck.picture.lib.entity.LocalMedia;
import com.jalrino.common.baseapp.BaseApplication;
import com.jalrino.talk.security.RequestSigner;
import com.jalrino.talk.storage.CosUploader;
import com.jalrino.talk.ui.account.AppPrefs;
import com.jalrino.talk.ui.account.MinaApi;
import com.jalrino.talk.ui.api.ServerApi;
import com.netease.nim.uikit.UserCache;
import com.netease.nim.uikit.common.http.NimHttpClient;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/** Fetches mutable Circle profile state for exactly one authenticated account. */
public final class CircleProfileClient {
    /**
     * Responses, the timeout and the send-failure path reach callers on the main thread through
     * this handler. The early 401 return in sendRequest calls back on the caller's own thread
     * instead.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The key is built from the current account, so a cached profile is read back only for the
     * account that wrote it. makeProfileCallback writes with the same "profile:" prefix.
     */
    private static String profileKey() {
        return "profile:" + currentAccount();
    }

    /**
     * Fields carry the server's JSON key names because Gson maps result JSON onto them by field
     * name. cover_url stays empty when the key is absent.
     */
    public static final class Profile {
        public String cover_url = "";
        public long cover_revision;
        public int max_images;
        public long max_video_bytes;
        public long max_video_duration_ms;
        public boolean video_enabled;
    }

    /**
     * Returns null both when nothing is cached for this account and when the stored JSON no longer
     * parses as a Profile, so callers must treat both as having no cache.
     */
    public static Profile getCachedProfile() {
        SharedPreferences lspr = BaseApplication.getAppContext()
                .getSharedPreferences("circle_profiles", Context.MODE_PRIVATE);
        String json = lspr.getString(profileKey(), null);
        if (json == null) return null;
        try {
            return new Gson().fromJson(json, Profile.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Returns the active account only after both app and IM accounts agree. */
    static String currentAccount() {
        // A missing or empty IM account, or one that differs from the app account (for example
        // partway through a switch), yields null. sendRequest turns that null into a 401 failure.
        String imAccount = UserCache.getAccount();
        if (imAccount == null || imAccount.isEmpty() || !imAccount.equals(AppPrefs.getAccount())) {
            return null;
        }
        return imAccount;
    }

    /** Sends a moments API request for the current account, failing on timeout or account change. */
    static void sendRequest(String path, Map<String, String> params,
                            MinaApi.ResultCallback<JSONObject> callback) {
        // The account is captured once here and compared again when the response arrives. A reply
        // that belongs to an earlier account is therefore reported as account_changed and never
        // delivered.
        String account = currentAccount();
        if (account == null || account.isEmpty()) {
            callback.onFailed("401", "");
            return;
        }
        try {
            // Each parameter is appended as &key=value with the value URL-encoded in UTF-8. A null
            // value is sent as empty, so a null cover_url goes out as "cover_url=".
            StringBuilder json = MomentsMetaApi.INSTANCE.buildCommonParams();
            for (Map.Entry<String, String> param : params.entrySet()) {
                String value = param.getValue() == null ? "" : param.getValue();
                json.append('&').append(param.getKey()).append('=')
                        .append(URLEncoder.encode(value, "UTF-8"));
            }
            // The literal is cut to its first 47 characters, which is the base path ending at the
            // version segment's slash. Appending path then selects the endpoint, such as
            // addMoment, circleProfile, setCircleCover or momentOperation.
            String url = "https://moments.social.example/moments/apis/v1/addMoment".substring(0, 47) + path;
            // The timer and the response race on this flag. Whichever wins compareAndSet reports,
            // and the other returns without calling back.
            AtomicBoolean settled = new AtomicBoolean();
            Runnable finalizeTransportError = () -> {
                if (settled.compareAndSet(false, true)) {
                    callback.onFailed("transport", "");
                }
            };
            // If no response has been handled after 35,000 ms, the caller gets a transport
            // failure. A response arriving later is dropped by the settled check.
            mainHandler.postDelayed(finalizeTransportError, 35_000L);
            NimHttpClient.getInstance().execute(
                    url, RequestSigner.sign(json.toString()), (body, code, error) -> mainHandler.post(() -> {
                if (!settled.compareAndSet(false, true)) return;
                // Removing the timer after winning the race stops the handler from holding the
                // runnable until it expires.
                mainHandler.removeCallbacks(finalizeTransportError);
                if (!account.equals(currentAccount())) {
                    callback.onFailed("account_changed", "");
                } else if (error != null || body == null) {
                    callback.onFailed("transport", "");
                } else {
                    try {
                        // The body is decrypted before parsing. Any exception while decrypting,
                        // parsing or reading code and resultData is reported as transport, the
                        // same as a missing body.
                        JSONObject result = JSON.parseObject(MinaApi.decryptResponse(body));
                        if (MinaApi.isSuccessCode(result.getString("code"))) {
                            callback.onSuccess(result.getJSONObject("resultData"));
                        } else {
                            callback.onFailed(result.getString("code"), result.getString("msg"));
                        }
                    } catch (Exception e) {
                        callback.onFailed("transport", "");
                    }
                }
            }));
        } catch (Exception e) {
            // Exceptions raised while building, encoding, signing or handing off the request are
            // reported later on the main thread, not from inside this call.
            mainHandler.post(() -> callback.onFailed("transport", "请求暂时无法发送"));
        }
    }

    public static void fetchProfile(MinaApi.ResultCallback<Profile> callback) {
        // The account is read when the callback is built. If it is null, sendRequest fails with
        // 401 before onSuccess could use it.
        sendRequest("circleProfile", new LinkedHashMap<>(), makeProfileCallback(currentAccount(), callback));
    }

    /**
     * Gson maps resultData into a Profile. Only while targetAccount is still current is the cache
     * entry replaced, with Gson's re-serialized Profile, so keys without a matching field are not
     * stored. The caller receives the profile either way.
     */
    private static MinaApi.ResultCallback<JSONObject> makeProfileCallback(String targetAccount,
                            MinaApi.ResultCallback<Profile> callback) {
        return new MinaApi.ResultCallback<JSONObject>() {
            @Override public void onSuccess(JSONObject result) {
                Profile lspr = new Gson().fromJson(result.toJSONString(), Profile.class);
                if (targetAccount.equals(currentAccount())) {
                    BaseApplication.getAppContext()
                            .getSharedPreferences("circle_profiles", Context.MODE_PRIVATE).edit()
                            .putString("profile:" + targetAccount, new Gson().toJson(lspr)).apply();
                }
                callback.onSuccess(lspr);
            }

            @Override public void onFailed(String errorCode, String errorMsg) {
                callback.onFailed(errorCode, errorMsg);
            }
        };
    }

    /**
     * Sends the cover, the revision value the caller passes and an operation id, all as strings,
     * in insertion order. The profile in the response is cached and returned through
     * makeProfileCallback.
     */
    public static void setCircleCover(String coverUrl, long expectedRevision,
                                      String clientOperationId,
                                      MinaApi.ResultCallback<Profile> callback) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("cover_url", coverUrl);
        params.put("expected_revision", Long.toString(expectedRevision));
        params.put("operation_id", clientOperationId);
        sendRequest("setCircleCover", params,
                makeProfileCallback(currentAccount(), callback));
    }

    public static void uploadCover(Context context, LocalMedia media, long expectedRevision,
                                   String clientOperationId,
                                   MinaApi.ResultCallback<Profile> callback) {
        // The account is fixed before preparation starts. If it is null, the flow fails as
        // account_changed once preparation succeeds, and every later step compares against this
        // value.
        String targetAccount = currentAccount();
        MediaPreparer.prepare(context, media, new MinaApi.ResultCallback<MediaPreparer.PreparedMedia>() {
            @Override public void onSuccess(MediaPreparer.PreparedMedia prepared) {
                if (targetAccount == null || !targetAccount.equals(currentAccount())) {
                    callback.onFailed("account_changed", "");
                    return;
                }
                // The upload starts from the prepared result's URL, and only the URL returned by
                // the upload reaches setCircleCover.
                FileUploadHelper.uploadAsync(CosUploader.Scene.MOMENTS,
                        prepared.uploadResult.getUrl(), new MinaApi.ResultCallback<String>() {
                    @Override public void onSuccess(String coverUrl) {
                        // This is rechecked because the upload runs asynchronously and the account
                        // may have changed while it ran.
                        if (targetAccount.equals(currentAccount())) {
                            setCircleCover(coverUrl, expectedRevision, clientOperationId,
                                    callback);
                        } else {
                            callback.onFailed("account_changed", "");
                        }
                    }

                    @Override public void onFailed(String errorCode, String errorMsg) {
                        callback.onFailed(errorCode, errorMsg);
                    }
                });
            }

            @Override public void onFailed(String errorCode, String errorMsg) {
                callback.onFailed(errorCode, errorMsg);
            }
        });
    }

    /** fetchProfile for callers holding a ServerApi callback. */
    public static void fetchProfile(ServerApi.ResultCallback<Profile> callback) {
        fetchProfile(asMinaCallback(callback));
    }

    /** uploadCover for callers holding a ServerApi callback. */
    public static void uploadCover(Context context, LocalMedia media, long expectedRevision,
                                   String clientOperationId,
                                   ServerApi.ResultCallback<Profile> callback) {
        uploadCover(context, media, expectedRevision, clientOperationId, asMinaCallback(callback));
    }

    /** Sets the cover to an uploaded object; an empty name restores the default cover. */
    public static void setCover(String coverObjectName, long expectedRevision,
                                String clientOperationId,
                                ServerApi.ResultCallback<Profile> callback) {
        setCircleCover(coverObjectName, expectedRevision, clientOperationId, asMinaCallback(callback));
    }

    /**
     * Forwards both outcomes unchanged, so the ServerApi overloads reuse the MinaApi
     * implementation.
     */
    private static MinaApi.ResultCallback<Profile> asMinaCallback(ServerApi.ResultCallback<Profile> callback) {
        return new MinaApi.ResultCallback<Profile>() {
            @Override public void onSuccess(Profile profile) {
                callback.onSuccess(profile);
            }

            @Override public void onFailed(String errorCode, String errorMsg) {
                callback.onFailed(errorCode, errorMsg);
            }
        };
    }

}
