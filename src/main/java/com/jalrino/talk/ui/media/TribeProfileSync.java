/*
 * Saves a tribe's name, notice and icon by the same capability-gated flow as the personal profile,
 * with its own 30-second capability cache and the tribe id added to every save request. Each step
 * captures the session key, and icon uploads also take an optional caller liveness check. When
 * either check fails, the work is dropped without a callback. Network answers are posted to the
 * main thread, and file work runs in the background. queryProfileMode also asks the tribe image
 * channel whether uploads are enabled before it reports managed mode.
 */
package com.jalrino.talk.ui.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.jalrino.talk.ui.account.AppPrefs;
import com.jalrino.talk.ui.account.MinaApi;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.RejectedExecutionException;
import java.util.function.BooleanSupplier;

public final class TribeProfileSync {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * These fields are separate from ProfileSync's, so tribe capability answers never reuse
     * profile ones; an answer is reused for 30 s while cachedKey matches.
     */
    private static final long CACHE_TTL_MS = 30_000;
    private static String cachedKey;
    private static JsonObject cachedCapabilities;
    private static long cacheExpiresAt;

    private TribeProfileSync() {
    }

    public interface ModeListener {
        void onMode(String mode);
    }

    private interface ModeCallback {
        void onQueryResult(String mode);
    }

    private static String buildUserKey() {
        return AppPrefs.getAccount() + "/" + AppPrefs.getUserTokenGeneration()
                + "/" + AppPrefs.getImTokenRaw();
    }

    private static boolean isCurrentKey(String key) {
        return key.equals(buildUserKey());
    }

    /**
     * Resolves with avatar usage. A MANAGED answer is confirmed by a second capabilities request
     * on the tribe image channel, and only a response whose enabled is true keeps MANAGED;
     * anything else becomes UNAVAILABLE. Other modes pass straight through, and a session change
     * drops the answer.
     */
    public static void queryProfileMode(ModeListener listener) {
        String key = buildUserKey();
        queryMode(key, true, mode -> {
            if (!"MANAGED".equals(mode)) {
                listener.onMode(mode);
                return;
            }
            BridgeChannel client = MediaSessions.getInstance().getClient();
            if (client == null) {
                listener.onMode("UNAVAILABLE");
                return;
            }
            client.requestTribeImage("capabilities", Collections.emptyMap(),
                    (data, error) -> mainHandler.post(() -> {
                        if (isCurrentKey(key)) {
                            listener.onMode(error == null && data != null
                                    && data.has("enabled") && data.get("enabled").getAsBoolean()
                                    ? "MANAGED" : "UNAVAILABLE");
                        }
                    }));
        });
    }

    private static void queryMode(String key, ModeCallback callback) {
        queryMode(key, false, callback);
    }

    /**
     * Always uses the shared client and requestTribe. A null client or a cache hit answers
     * synchronously, while network answers arrive on the main thread; the raw response is
     * deep-copied into the cache only when the resolved mode is usable.
     */
    private static void queryMode(String key, boolean avatarName, ModeCallback callback) {
        BridgeChannel client = MediaSessions.getInstance().getClient();
        if (client == null) {
            callback.onQueryResult("UNAVAILABLE");
            return;
        }
        String usage = avatarName ? "avatar" : "";
        if (key.equals(cachedKey) && SystemClock.elapsedRealtime() < cacheExpiresAt) {
            callback.onQueryResult(ModerationModes.resolveNamedMode(
                    cachedCapabilities, null, usage));
            return;
        }
        client.requestTribe("capabilities", Collections.emptyMap(), (data, error) -> mainHandler.post(() -> {
            if (!isCurrentKey(key)) return;
            String mode = ModerationModes.resolveNamedMode(data, error, usage);
            if (!"UNAVAILABLE".equals(mode) && data != null) {
                cachedKey = key;
                cachedCapabilities = data.deepCopy();
                cacheExpiresAt = SystemClock.elapsedRealtime() + CACHE_TTL_MS;
            }
            callback.onQueryResult(mode);
        }));
    }

    private static void saveProfile(String key, String tid, JsonObject params, long deadline,
                                    BridgeChannel.ResponseCallback callback) {
        saveProfile(key, tid, params, deadline, () -> true, callback);
    }

    /**
     * Each operation the poller issues gets a copy of its body with tid added, so every request
     * carries the tribe id. The liveness check needs both the session key and the caller's active
     * flag, and the overload without active always counts as active.
     */
    private static void saveProfile(String key, String tid, JsonObject params, long deadline,
                                    BooleanSupplier active,
                                    BridgeChannel.ResponseCallback callback) {
        BridgeChannel client = MediaSessions.getInstance().getClient();
        if (client == null) {
            callback.onResponse(null, "PROFILE_UNAVAILABLE");
            return;
        }
        new ProfilePublishPoller(UUID.randomUUID().toString(), params.toString(),
                (operation, body, next) -> {
                    Map<String, String> query = new LinkedHashMap<>(body);
                    query.put("tid", tid);
                    client.requestTribe(operation, query,
                            (data, error) -> mainHandler.post(() -> next.onResponse(data, error)));
                }, SystemClock::elapsedRealtime, MainThreadScheduler.instance,
                () -> isCurrentKey(key) && active.getAsBoolean(), callback, deadline).start();
    }

    /**
     * Same mapping as the personal profile version, with a tribe-specific message for
     * PROFILE_CHANGED.
     */
    private static String getSaveErrorMessage(@Nullable String error) {
        return "PROFILE_REQUIRES_EDIT".equals(error) ? "内容暂不支持保存，请修改后重试"
                : "PROFILE_CHANGED".equals(error) ? "部落资料已发生变化，请刷新后重试"
                : "保存未完成，请稍后重试";
    }

    /**
     * Returns false when there is no name, no icon and hasNotice is false. In managed mode only
     * name and notice may be saved: a positive ts, a remark, a voice or an icon fails with 400. So
     * an icon alone returns true yet always fails here.
     */
    public static boolean updateTribeProfile(String tid, int ts, String name, @Nullable String icon,
                                             @Nullable String notice, @Nullable String remark,
                                             @Nullable String voice, boolean hasNotice,
                                             MinaApi.ResultCallback<Void> callback,
                                             Runnable legacyFallback) {
        if ((name == null || name.isEmpty()) && (icon == null || icon.isEmpty()) && !hasNotice) {
            return false;
        }
        String key = buildUserKey();
        queryMode(key, mode -> {
            if (!isCurrentKey(key)) return;
            if ("LEGACY".equals(mode)) {
                legacyFallback.run();
                return;
            }
            if (!"MANAGED".equals(mode)) {
                callback.onFailed("503", getSaveErrorMessage(null));
                return;
            }
            if (ts > 0 || (remark != null && !remark.isEmpty())
                    || (voice != null && !voice.isEmpty()) || (icon != null && !icon.isEmpty())) {
                callback.onFailed("400", "请分别保存部落资料，头像请重新选择上传");
                return;
            }
            JsonObject params = new JsonObject();
            if (name != null && !name.isEmpty()) {
                params.addProperty("name", name);
            }
            // The notice goes under the sign property; hasNotice with a null notice sends an empty
            // string, which allows the notice to be cleared.
            if (hasNotice) {
                params.addProperty("sign", notice == null ? "" : notice);
            }
            saveProfile(key, tid, params, Long.MAX_VALUE, (data, error) -> {
                if (error == null) {
                    callback.onSuccess(null);
                } else {
                    callback.onFailed("503", getSaveErrorMessage(error));
                }
            });
        });
        return true;
    }

    public static void uploadIcon(Context ctx, String tid, File file,
                                  ProfileSync.ProfileCallback callback, Runnable legacyFallback) {
        uploadIcon(ctx, tid, file, () -> true, callback, legacyFallback);
    }

    /**
     * active lets the caller withdraw. It is checked together with the session key after the mode
     * query, after metadata is read and during the upload, and once it is false the caller hears
     * nothing from those points.
     */
    public static void uploadIcon(Context ctx, String tid, File file, BooleanSupplier active,
                                  ProfileSync.ProfileCallback callback, Runnable legacyFallback) {
        String key = buildUserKey();
        queryMode(key, true, mode -> {
            if (!isCurrentKey(key) || !active.getAsBoolean()) return;
            if ("LEGACY".equals(mode)) {
                legacyFallback.run();
                return;
            }
            if (!"MANAGED".equals(mode)) {
                callback.onResult(null, getSaveErrorMessage(null));
                return;
            }
            try {
                // Metadata is read in the background, and a rejected task is reported at once on
                // the calling thread.
                PrivateImageUploader.runInBackground(() -> {
                    try {
                        ImageInfo meta = ImageInfo.fromFile(file);
                        mainHandler.post(() -> {
                            if (isCurrentKey(key) && active.getAsBoolean())
                                uploadIconFile(ctx.getApplicationContext(), key, tid, file, meta,
                                        active, callback);
                        });
                    } catch (Exception ignored) {
                        mainHandler.post(() -> {
                            if (isCurrentKey(key) && active.getAsBoolean()) {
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
     * Uses the shared client current at upload time. One 120 s deadline is shared by the upload
     * and save stages and also passed to PrivateImageUpload. The upload error stays
     * PROFILE_UPLOAD_FAILED unless uploadImage returns normally, and the save stage sends the
     * upload response as the save parameters.
     */
    private static void uploadIconFile(Context ctx, String key, String tid, File file,
                                       ImageInfo meta, BooleanSupplier active,
                                       ProfileSync.ProfileCallback callback) {
        BridgeChannel client = MediaSessions.getInstance().getClient();
        if (client == null) {
            callback.onResult(null, getSaveErrorMessage(null));
            return;
        }
        final long deadline = SystemClock.elapsedRealtime() + 120_000L;
        new PrivateImageUpload("TRIBE_IMAGE", UUID.randomUUID().toString(), meta.digest,
                meta.size,
                (operation, body, next) -> client.requestUpload(operation, body,
                        (data, error) -> mainHandler.post(() -> next.onResponse(data, error))),
                (data, next) -> {
                    try {
                        FavoriteRecord entry = FavoriteRecord.fromResponse(data, System.currentTimeMillis());
                        PrivateImageUploader.runInBackground(() -> {
                            String error = "PROFILE_UPLOAD_FAILED";
                            try {
                                PrivateImageUploader.uploadImage(ctx, entry, meta, file,
                                        () -> isCurrentKey(key) && active.getAsBoolean());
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
                (data, next) -> saveProfile(key, tid, data, deadline, active, next),
                SystemClock::elapsedRealtime, MainThreadScheduler.instance,
                () -> isCurrentKey(key) && active.getAsBoolean(),
                (data, error) -> {
                    // Unlike the personal path, the icon string is returned as received, with no
                    // cache lookup or chat refresh; a missing icon field gives the generic
                    // message.
                    if (error != null) {
                        callback.onResult(null, getSaveErrorMessage(error));
                        return;
                    }
                    try {
                        callback.onResult(data.get("icon").getAsString(), null);
                    } catch (RuntimeException ignored) {
                        callback.onResult(null, getSaveErrorMessage(null));
                    }
                }, deadline).start();
    }
}
