/*
 * Saves the signed-in user's name, signature and icon through a capability-gated flow. Each entry
 * point first resolves a capability mode and reuses the raw answer for 30 s per session key. It
 * then runs the caller's legacy fallback, fails, or saves through ProfilePublishPoller; icons go
 * through PrivateImageUpload first. Every asynchronous step captures a composite session key up
 * front and quietly drops its work when the key no longer matches, so callbacks may never fire
 * after a session change. Responses are funnelled onto the main-thread handler, file work runs
 * through PrivateImageUploader.runInBackground, and the static requestCache gates the follow-up
 * chat profile refresh.
 */
package com.jalrino.talk.ui.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.selbelia.mpImSdk.DataBase.Entities.FriendBean;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.selbelia.mpImSdk.Remote.GetFriendInfoCallBack;
import com.jalrino.talk.ui.account.AppPrefs;
import com.jalrino.talk.ui.account.MinaApi;
import com.jalrino.talk.ui.personal.constant.enums.UserInfoEnum;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.RejectedExecutionException;

public final class ProfileSync {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Every call addresses this through a key from buildApiCacheKey, which embeds the session, so
     * entries from one session are looked up under a different key than those of the next.
     */
    private static final LeaseState requestCache = new LeaseState(120000L);
    /**
     * Capability cache: a stored response is reused only while cachedKey equals the caller's
     * session key and the elapsed-realtime clock is still before cacheExpiresAt. For example, an
     * answer stored at 10 000 ms serves callers until 40 000 ms.
     */
    private static final long CACHE_TTL_MS = 30000;
    private static String cachedKey;
    private static JsonObject cachedCapabilities;
    private static long cacheExpiresAt;

    private ProfileSync() {
    }
    /**
     * Package-level access to the session check, used by the credentials of the dedicated client
     * in updateProfileWithIcon so it stops returning tokens once its session has ended.
     */
    static boolean isActiveKey(String key){ return isCurrentKey(key); }

    static Handler getMainHandler() {
        return mainHandler;
    }

    public interface ProfileCallback {
        void onResult(@Nullable String value, @Nullable String error);
    }

    private interface CapabilityCallback {
        void onCapabilities(String mode);
    }

    // Identifies the signed-in session; results that arrive after it changed are dropped.
    private static String buildUserKey() {
        return AppPrefs.getAccount() + "/" + AppPrefs.getUserTokenGeneration()
                + "/" + AppPrefs.getImTokenRaw();
    }

    /**
     * Appends a fixed suffix to buildUserKey, so a change of account, token generation or chat
     * token yields a different requestCache key.
     */
    private static String buildApiCacheKey() {
        return buildUserKey() + "/https://api.chat.example/app/apis/";
    }

    /**
     * Here key is an account id, not a session key; unless it matches both the stored account and
     * ChatManager's user id, -1 is returned.
     */
    public static long getCacheTimestamp(String key) {
        return isLoggedInUser(key) ? requestCache.currentRevision(buildApiCacheKey()) : -1L;
    }

    @Nullable
    public static String getCachedValue(String key, @Nullable String value) {
        return isLoggedInUser(key) ? requestCache.resolve(buildApiCacheKey(), value, SystemClock.elapsedRealtime()) : value;
    }

    public static boolean isCacheValid(String key) {
        return isLoggedInUser(key) && requestCache.hasValue(buildApiCacheKey(), SystemClock.elapsedRealtime());
    }

    /**
     * Ignored unless key is the logged-in account; ts and value are handed to requestCache.observe
     * together with the current elapsed time.
     */
    public static void setCachedValue(String key, long ts, @Nullable String value) {
        if (isLoggedInUser(key)) {
            requestCache.observe(buildApiCacheKey(), ts, value, SystemClock.elapsedRealtime());
        }
    }

    /**
     * Runs after an icon save and has three gates: the captured session key is still current,
     * cacheKey was built for this session, and requestCache.accept admits ts for iconUrl. The
     * refresh is then skipped when initialProfile is set or when the stored account no longer
     * matches ChatManager.
     */
    private static void syncMyInfo(String key, String cacheKey, long ts, @Nullable String iconUrl,
                                   boolean initialProfile) {
        if (!isCurrentKey(key) || !cacheKey.equals(buildApiCacheKey()) || !requestCache.accept(cacheKey, ts, iconUrl, SystemClock.elapsedRealtime())) {
            return;
        }
        String expectedAccount = AppPrefs.getAccount();
        if (initialProfile || !isLoggedInUser(expectedAccount)) {
            return;
        }
        try {
            // The background task checks session and account again because either may change
            // between scheduling and running; a rejected task or a throwing updateMyInfo call just
            // means no refresh happens.
            PrivateImageUploader.runInBackground(() -> {
                if (!isCurrentKey(key) || !cacheKey.equals(buildApiCacheKey())
                        || !isLoggedInUser(expectedAccount)) {
                    return;
                }
                try {
                    ChatManager.Instance().updateMyInfo(new GetFriendInfoCallBack() {
                        @Override
                        public void onSuccess(FriendBean friendBean) {
                        }

                        @Override
                        public void onFail(int i, String s) {
                        }
                    });
                } catch (RuntimeException ignored) {
                }
            });
        } catch (RejectedExecutionException ignored) {
        }
    }


    /**
     * Null or empty ids are rejected first, so an unset account can never count as logged in.
     */
    private static boolean isLoggedInUser(String key) {
        return key != null && !key.isEmpty() && key.equals(AppPrefs.getAccount())
                && key.equals(ChatManager.Instance().getUserId());
    }

    /**
     * Throws on a null key; callers pass values from buildUserKey, which is string concatenation
     * and therefore never null.
     */
    private static boolean isCurrentKey(String key) {
        return key.equals(buildUserKey());
    }

    private static void fetchCapabilities(String key, CapabilityCallback callback) {
        fetchCapabilities(key, MediaSessions.getInstance().getClient(), callback);
    }

    private static void fetchCapabilities(
            String key, BridgeChannel client, CapabilityCallback callback) {
        fetchCapabilities(key, client, false, callback);
    }

    /**
     * A null client answers UNAVAILABLE synchronously, and a cache hit also answers synchronously
     * on the caller's thread. Otherwise the answer is posted to the main thread and dropped
     * without a callback if the session changed meanwhile. The raw response is cached, not the
     * resolved mode, so avatar and non-avatar callers share one entry and each resolves its own
     * usage from it.
     */
    private static void fetchCapabilities(
            String key, BridgeChannel client, boolean avatarName, CapabilityCallback callback) {
        if (client == null) {
            callback.onCapabilities("UNAVAILABLE");
            return;
        }
        String usage = avatarName ? "avatar" : "";
        if (key.equals(cachedKey) && SystemClock.elapsedRealtime() < cacheExpiresAt) {
            callback.onCapabilities(
                    ModerationModes.resolveNamedMode(cachedCapabilities, null, usage));
            return;
        }
        client.requestProfile("capabilities", Collections.emptyMap(), (data, error) -> mainHandler.post(() -> {
            if (!isCurrentKey(key)) return;
            String mode = ModerationModes.resolveNamedMode(data, error, usage);
            // Only usable answers are cached, and a deep copy keeps later changes to data from
            // altering the cached object.
            if (!"UNAVAILABLE".equals(mode) && data != null) {
                cachedKey = key;
                cachedCapabilities = data.deepCopy();
                cacheExpiresAt = SystemClock.elapsedRealtime() + CACHE_TTL_MS;
            }
            callback.onCapabilities(mode);
        }));
    }

    private static void saveProfile(String key, JsonObject params,
                                    BridgeChannel.ResponseCallback callback) {
        saveProfile(key, params, Long.MAX_VALUE, callback);
    }

    private static void saveProfile(String key, JsonObject params, long deadline,
                                    BridgeChannel.ResponseCallback callback) {
        saveProfile(key, params, deadline, MediaSessions.getInstance().getClient(), callback);
    }

    /**
     * Hands the serialized params to ProfilePublishPoller under a fresh random id. Each response
     * is re-posted to the main thread before the poller receives it, and isCurrentKey serves as
     * the poller's liveness check. The shorter overloads default to the shared session client and
     * a Long.MAX_VALUE deadline.
     */
    private static void saveProfile(String key, JsonObject params, long deadline,
                                    BridgeChannel client,
                                    BridgeChannel.ResponseCallback callback) {
        if (client == null) {
            // getSaveErrorMessage has no entry for PROFILE_UNAVAILABLE, so callers end up showing
            // the generic message.
            callback.onResponse(null, "PROFILE_UNAVAILABLE");
            return;
        }
        new ProfilePublishPoller(UUID.randomUUID().toString(), params.toString(),
                (operation, body, next) -> client.requestProfile(operation, body,
                        (data, error) -> mainHandler.post(() -> next.onResponse(data, error))),
                SystemClock::elapsedRealtime, MainThreadScheduler.instance,
                () -> isCurrentKey(key), callback, deadline).start();
    }

    /**
     * Maps PROFILE_REQUIRES_EDIT and PROFILE_CHANGED to specific messages; null and every other
     * code get the generic retry message.
     */
    private static String getSaveErrorMessage(@Nullable String error) {
        return "PROFILE_REQUIRES_EDIT".equals(error) ? "内容暂不支持保存，请修改后重试"
                : "PROFILE_CHANGED".equals(error) ? "资料已发生变化，请刷新后重试" : "保存未完成，请稍后重试";
    }

    /**
     * Returns false synchronously when the map holds none of name, sign or icon, leaving the save
     * to the caller. True means the request was taken over and ends in the callback, in
     * legacyFallback, or in nothing at all if the session changes first.
     */
    public static boolean updateProfile(Map<UserInfoEnum, Object> values,
                                        com.jalrino.talk.ui.api.ServerApi.ResultCallback<Void> callback,
                                        Runnable legacyFallback) {
        if (!values.containsKey(UserInfoEnum.name) && !values.containsKey(UserInfoEnum.sign)
                && !values.containsKey(UserInfoEnum.icon)) {
            return false;
        }
        // Copied before the asynchronous capability query, so later edits to the caller's map do
        // not change what is sent.
        Map<UserInfoEnum, Object> payload = new HashMap<>(values);
        String key = buildUserKey();
        fetchCapabilities(key, mode -> {
            if (!isCurrentKey(key)) return;
            if ("LEGACY".equals(mode)) {
                legacyFallback.run();
                return;
            }
            if (!"MANAGED".equals(mode)) {
                callback.onFailed("503", getSaveErrorMessage(null));
                return;
            }
            JsonObject params = new JsonObject();
            for (Map.Entry<UserInfoEnum, Object> entry : payload.entrySet()) {
                // Identity fields are skipped. Any other key besides name or sign, or a null
                // value, fails the whole save with 400 before anything is sent, so an icon entry
                // always fails here in managed mode. For example, {name=abc, accid=x} becomes
                // {"name":"abc"}.
                if (Arrays.asList(UserInfoEnum.accid, UserInfoEnum.cx_username,
                        UserInfoEnum.cx_usertoken).contains(entry.getKey())) {
                    continue;
                }
                if (!Arrays.asList(UserInfoEnum.name, UserInfoEnum.sign).contains(entry.getKey())
                        || entry.getValue() == null) {
                    callback.onFailed("400", "请分别保存资料，头像请重新选择上传");
                    return;
                }
                // The property name is the enum constant's name and the value is its string form.
                params.addProperty(entry.getKey().name(), entry.getValue().toString());
            }
            saveProfile(key, params, (data, error) -> {
                if (error == null) {
                    callback.onSuccess(null);
                } else {
                    callback.onFailed("503", getSaveErrorMessage(error));
                }
            });
        });
        return true;
    }

    /**
     * An empty name with no icon path succeeds at once. Otherwise a dedicated BridgeChannel is
     * built whose credentials return null tokens after the session key changes. It is closed when
     * an outcome is reported, or 125 s later by the delayed runnable as a backstop.
     */
    public static void updateProfileWithIcon(Context ctx, String name, @Nullable String iconPath,
                                             MinaApi.ResultCallback<Void> callback) {
        String trimmedName = name == null ? "" : name.trim();
        File file = iconPath == null || iconPath.isEmpty() ? null : new File(iconPath);
        if (trimmedName.isEmpty() && file == null) {
            callback.onSuccess(null);
            return;
        }
        String key = buildUserKey();
        String user = AppPrefs.getAccount();
        // Both an account and a token generation are required before the dedicated client is
        // built.
        if (user == null || user.isEmpty() || AppPrefs.getUserTokenGeneration().isEmpty()) {
            callback.onFailed("503", getSaveErrorMessage(null));
            return;
        }
        BridgeChannel client = new BridgeChannel(new BridgeChannel.ClientCredentials() {
            @Override
            public String account() {
                return user;
            }

            @Override
            public boolean isActive() {
                return ProfileSync.isActiveKey(key);
            }

            @Override
            public String sessionToken() {
                return isActive() ? AppPrefs.getToken() : null;
            }

            @Override
            public String token() {
                return isActive() ? AppPrefs.getImToken() : null;
            }
        });
        // If the session changes, the capability callback returns without reporting anything, and
        // only this delayed close releases the client.
        java.lang.Runnable close = client::close;
        mainHandler.postDelayed(close, 125_000L);
        MinaApi.ResultCallback<Void> cleanCallback = new MinaApi.ResultCallback<Void>() {
            // Cancels the backstop close and closes at once, so every outcome reported through
            // cleanCallback releases the client before the caller hears of it.
            private void clean() {
                getMainHandler().removeCallbacks(close);
                client.close();
            }

            @Override
            public void onSuccess(Void data) {
                clean();
                callback.onSuccess(null);
            }

            @Override
            public void onFailed(String code, String error) {
                clean();
                callback.onFailed(code, error);
            }
        };
        fetchCapabilities(key, client, mode -> {
            if (!isCurrentKey(key)) return;
            // In legacy mode only the icon is sent, through uploadIcon. With no file the call
            // succeeds without sending the name, and a legacy answer inside uploadIcon becomes a
            // 426 failure.
            if ("LEGACY".equals(mode)) {
                if (file == null) {
                    cleanCallback.onSuccess(null);
                } else {
                    uploadIcon(ctx, file,
                            (url, error) -> {
                                if (error == null) {
                                    cleanCallback.onSuccess(null);
                                } else {
                                    cleanCallback.onFailed("503", error);
                                }
                            },
                            () -> cleanCallback.onFailed("426", "请在个人资料中设置头像"),
                            null, true, client);
                }
                return;
            }
            if (!"MANAGED".equals(mode)) {
                cleanCallback.onFailed("503", getSaveErrorMessage(null));
                return;
            }
            // In managed mode the trimmed name is passed down, so uploadIconFile adds it to the
            // same save request as the icon.
            if (file != null) {
                uploadIcon(ctx, file, (url, error) -> {
                            if (error == null) {
                                cleanCallback.onSuccess(null);
                            } else {
                                cleanCallback.onFailed("503", error);
                            }
                        },
                        () -> cleanCallback.onFailed("503", getSaveErrorMessage(null)),
                        trimmedName, true, client);
                return;
            }
            // Name-only save flagged as an initial profile. PROFILE_CHANGED counts as success
            // here, unlike in updateProfile.
            JsonObject params = new JsonObject();
            params.addProperty("initialProfile", "1");
            params.addProperty("name", trimmedName);
            saveProfile(key, params, Long.MAX_VALUE, client, (data, error) -> {
                if (error == null || "PROFILE_CHANGED".equals(error)) {
                    cleanCallback.onSuccess(null);
                } else {
                    cleanCallback.onFailed("503", getSaveErrorMessage(error));
                }
            });
        });
    }

    /**
     * Icon-only upload over the shared session client, with no name and no initial-profile flag,
     * so a successful upload may go on to the chat refresh in syncMyInfo.
     */
    public static void uploadIcon(Context ctx, File file, ProfileCallback callback,
                                  Runnable legacyFallback) {
        uploadIcon(ctx, file, callback, legacyFallback, null, false, null);
    }

    private static void uploadIcon(Context ctx, File file, ProfileCallback callback,
                                   Runnable legacyFallback, @Nullable String trimmedName,
                                   boolean updateInfo, @Nullable BridgeChannel client) {
        String key = buildUserKey();
        String cacheKey = buildApiCacheKey();
        // Reserved at call time, before any asynchronous step, and carried through the upload to
        // syncMyInfo, where requestCache.accept judges it.
        long ts = requestCache.nextCounter(cacheKey);
        BridgeChannel target = client == null ? MediaSessions.getInstance().getClient() : client;
        // avatarName true makes the mode resolve with avatar usage.
        fetchCapabilities(key, target, true, mode -> {
            if (!isCurrentKey(key)) return;
            if ("LEGACY".equals(mode)) {
                legacyFallback.run();
                return;
            }
            if (!"MANAGED".equals(mode)) {
                callback.onResult(null, getSaveErrorMessage(null));
                return;
            }
            try {
                // File metadata is read off the main thread. Both the result and any failure are
                // posted back and discarded if the session changed, while a rejected task is
                // reported synchronously inside the capability callback.
                PrivateImageUploader.runInBackground(() -> {
                    try {
                        ImageInfo meta = ImageInfo.fromFile(file);
                        mainHandler.post(() -> {
                            if (isCurrentKey(key))
                                uploadIconFile(ctx.getApplicationContext(), key, cacheKey, ts, file,
                                        meta, trimmedName, updateInfo, target, callback);
                        });
                    } catch (Exception ignored) {
                        mainHandler.post(() -> {
                            if (isCurrentKey(key)) {
                                callback.onResult(null, "图片处理未完成，请重新选择");
                            }
                        });
                    }
                });
            } catch (RejectedExecutionException ignored) {
                callback.onResult(null, "上传较多，请稍后重试");
            }
        });
    }

    /**
     * Supplies PrivateImageUpload with a request function, an upload stage and a save stage, all
     * sharing one 120 s deadline taken before the client check. The upload stage builds a
     * FavoriteRecord from the server response and uploads the file in the background. Its error
     * starts as PROFILE_UPLOAD_FAILED and is cleared only when uploadImage returns normally.
     */
    private static void uploadIconFile(Context ctx, String key, String cacheKey, long ts, File file,
                                       ImageInfo meta, @Nullable String trimmedName,
                                       boolean updateInfo, @Nullable BridgeChannel client,
                                       ProfileCallback callback) {
        final long deadline = SystemClock.elapsedRealtime() + 120_000L;
        if (client == null) {
            callback.onResult(null, getSaveErrorMessage(null));
            return;
        }
        new PrivateImageUpload(UUID.randomUUID().toString(), meta.digest, meta.size,
                (operation, body, next) -> client.requestUpload(operation, body,
                        (data, error) -> mainHandler.post(() -> next.onResponse(data, error))),
                (data, next) -> {
                    try {
                        FavoriteRecord entry = FavoriteRecord.fromResponse(data, System.currentTimeMillis());
                        PrivateImageUploader.runInBackground(() -> {
                            String error = "PROFILE_UPLOAD_FAILED";
                            try {
                                PrivateImageUploader.uploadImage(ctx, entry, meta, file,
                                        () -> isCurrentKey(key));
                                error = null;
                            } catch (Exception ignored) {
                            }
                            final String resolvedError = error;
                            mainHandler.post(() -> next.onResponse(null, resolvedError));
                        });
                    } catch (RuntimeException ignored) {
                        next.onResponse(null, "PROFILE_UPLOAD_FAILED");
                    }
                },
                (data, next) -> {
                    // Adds the name and the initial-profile flag to the data returned by the
                    // upload, then saves it with the same client and deadline.
                    if (trimmedName != null && !trimmedName.isEmpty()) {
                        data.addProperty("name", trimmedName);
                    }
                    if (updateInfo) {
                        data.addProperty("initialProfile", "1");
                    }
                    saveProfile(key, data, deadline, client, next);
                }, SystemClock::elapsedRealtime,
                MainThreadScheduler.instance, () -> isCurrentKey(key),
                (data, error) -> {
                    // Results from an earlier session are dropped. A missing or empty icon field,
                    // or any parse failure, yields the generic message. Otherwise the chat refresh
                    // is attempted and the caller receives whatever requestCache.resolve returns
                    // for the new URL.
                    if (!isCurrentKey(key) || !cacheKey.equals(buildApiCacheKey())) return;
                    if (error != null) {
                        callback.onResult(null, getSaveErrorMessage(error));
                        return;
                    }
                    try {
                        String iconUrl = data.get("icon").getAsString();
                        if (iconUrl.isEmpty()) {
                            throw new IllegalArgumentException();
                        }
                        syncMyInfo(key, cacheKey, ts, iconUrl, updateInfo);
                        String cachedUrl = requestCache.resolve(
                                cacheKey, iconUrl, SystemClock.elapsedRealtime());
                        callback.onResult(cachedUrl, null);
                    } catch (RuntimeException ignored) {
                        callback.onResult(null, getSaveErrorMessage(null));
                    }
                }).start();
    }
}
