/*
 * Adds, lists and deletes the user's favorite stickers for the current account scope, using either
 * a legacy backend (StickerFavorites and CosUploader) or a managed backend reached through the
 * BridgeChannel held by MediaSessions. Loading and adding first ask loadCapabilities for a mode
 * string (LEGACY, MANAGED or UNAVAILABLE), which is cached for 30 seconds per scope key, and route
 * the work by that mode. File work runs on PrivateImageUploader.runInBackground, and results are
 * posted back to mainHandler. Each async step rechecks the scope key captured at entry, so work
 * for an abandoned scope is dropped and its temporary files deleted. The static pendingKeys set
 * blocks duplicate concurrent sticker copies within one scope.
 */
package com.jalrino.talk.ui.media;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalrino.talk.storage.CosUploader;
import com.jalrino.talk.ui.account.AppPrefs;
import com.jalrino.talk.ui.sticker.StickerFavorites;
import com.jalrino.talk.ui.sticker.StickerImageProcessor;
import com.jalrino.talk.ui.sticker.StickerPackSync;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FavoriteManager {

    /**
     * Receives "UNAVAILABLE" when there is no client or the mode cannot be resolved; otherwise it
     * receives whatever ModerationModes.resolveMode returns, which callers compare against LEGACY
     * and MANAGED.
     */
    private interface CapabilityCallback {
        void onCapabilities(String mode);
    }

    /**
     * A null error comes with rows and an optional cursor for the next page; a null nextBefore
     * means there are no more pages.
     */
    public interface ListCallback {
        void onLoaded(JSONArray rows, String nextBefore, String error);
    }

    public interface ErrorCallback {
        void onError(String error);
    }

    /**
     * On success imgUrl is the sticker reference built by PrivateSticker.toStickerReference and
     * error is null; on failure imgUrl is null and error is a user-facing message.
     */
    public interface ResultCallback {
        void onComplete(String imgUrl, String error);
    }

    /**
     * Bridge responses and background results are posted here so that callbacks and the static
     * state below are touched from the main looper.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds keys of the form scopeKey + "\n" + copyId, or scopeKey + "\npack:" + packId + ":" +
     * fallbackKey, while a copy is in flight.
     */
    private static final Set<String> pendingKeys = new HashSet<>();
    /**
     * The cached mode is reused only while cachedScopeKey equals the current scope key and
     * elapsedRealtime is below cacheExpiresAt.
     */
    private static String cachedScopeKey;
    private static String cachedCapabilities;
    /** Whether the last capabilities response reported protocol version 1. */
    private static boolean protocolV1;
    private static long cacheExpiresAt;

    private FavoriteManager() {}

    static Handler getMainHandler() { return mainHandler; }

    /**
     * The scope key is recomputed on every call, so a scope captured earlier stops matching as
     * soon as the prefix or the scope id changes.
     */
    private static String currentScopeKey() { return StickerFavorites.buildScope() + "/" + AppPrefs.getScopeId(); }
    static boolean isCurrentScope(String s) { return matchesCurrentScope(s); }
    private static boolean matchesCurrentScope(String s) { return s.equals(currentScopeKey()); }

    /**
     * Rows without assetId are legacy rows, and optString gives "" when imgurl is absent. Managed
     * rows are reparsed from org.json text into a Gson object for toStickerReference, and any
     * runtime failure also yields "".
     */
    public static String resolveImageUrl(JSONObject row) {
        if (!row.has("assetId")) return row.optString("imgurl");
        try {
            JsonObject item = new JsonParser().parse(row.toString()).getAsJsonObject();
            return PrivateSticker.toStickerReference(item);
        } catch (RuntimeException ignored) { return ""; }
    }

    /**
     * A cache hit answers synchronously on the caller's thread, while a network answer arrives on
     * the main thread. If the scope changes before the response, cb receives UNAVAILABLE without
     * caching, and callers drop it through their own scope check. UNAVAILABLE
     * is never cached, so the next call asks again. Example: a MANAGED answer at elapsedRealtime
     * 100000 is reused until 130000.
     */
    private static void loadCapabilities(CapabilityCallback cb) {
        String scopeKey = currentScopeKey();
        BridgeChannel client = MediaSessions.getInstance().getClient();
        if (client == null) { cb.onCapabilities("UNAVAILABLE"); return; }
        if (scopeKey.equals(cachedScopeKey) && SystemClock.elapsedRealtime() < cacheExpiresAt) {
            cb.onCapabilities(cachedCapabilities);
            return;
        }
        client.request("capabilities", Collections.emptyMap(), (body, err) -> mainHandler.post(() -> {
            if (!matchesCurrentScope(scopeKey)) { cb.onCapabilities("UNAVAILABLE"); return; }
            String mode = ModerationModes.resolveMode(body, err);
            // Set on every network response, including ones that resolve to UNAVAILABLE; a cache
            // hit leaves the value from the last response in place.
            protocolV1 = err == null && body != null && body.has("protocol")
                    && body.get("protocol").getAsInt() == 1;
            if (!"UNAVAILABLE".equals(mode)) {
                cachedScopeKey = scopeKey;
                cachedCapabilities = mode;
                cacheExpiresAt = SystemClock.elapsedRealtime() + 30_000L;
            }
            cb.onCapabilities(mode);
        }));
    }

    /**
     * A null nextBefore requests the first page. A legacy server without protocol 1 returns
     * everything through "showAll" in one call, so any later-page request gets an empty array and
     * a null cursor, which ends paging.
     */
    public static void loadFavorites(String nextBefore, ListCallback cb) {
        String scopeKey = currentScopeKey();
        loadCapabilities(mode -> {
            if (!matchesCurrentScope(scopeKey)) return;
            if ("LEGACY".equals(mode) && !protocolV1) {
                if (nextBefore != null) {
                    cb.onLoaded(new JSONArray(), null, null);
                } else {
                    StickerFavorites.fetch("showAll", null, null, (rows, err) -> cb.onLoaded(rows, null, err));
                }
                return;
            }
            BridgeChannel client = MediaSessions.getInstance().getClient();
            // Because && binds tighter than ||, this fails when the mode is UNAVAILABLE without
            // protocol 1, or whenever there is no client. A protocol-1 server therefore uses the
            // "list" request even in LEGACY or UNAVAILABLE mode.
            if ("UNAVAILABLE".equals(mode) && !protocolV1 || client == null) {
                cb.onLoaded(null, null, "收藏服务暂不可用，请稍后重试"); return;
            }
            Map<String, Object> payload = new LinkedHashMap<>();
            if (nextBefore != null) payload.put("before", nextBefore);
            client.request("list", payload, (body, err) -> mainHandler.post(() -> {
                if (!matchesCurrentScope(scopeKey)) return;
                try {
                    // A bridge error, a missing rows array, or a cursor that is not a string all
                    // land in the catch and produce one generic message. A missing or JSON-null
                    // cursor becomes null.
                    if (err != null) throw new IllegalStateException();
                    JSONArray rows = new JSONArray(body.getAsJsonArray("rows").toString());
                    JsonElement before = body.get("nextBefore");
                    cb.onLoaded(rows, before == null || before.isJsonNull() ? null : before.getAsString(), null);
                } catch (Exception e) { cb.onLoaded(null, null, "收藏数据暂不可用，请重试"); }
            }));
        });
    }

    /**
     * Unlike resolveImageUrl, managed rows here become a direct asset URL built from assetId,
     * assetRevision and mime. A missing field makes getString or getLong throw, which returns "".
     */
    public static String resolveAssetUrl(JSONObject row) {
        if (!row.has("assetId")) return row.optString("imgurl");
        try {
            return MediaSessions.getInstance().buildAssetUrl(
                    row.getString("assetId"), row.getLong("assetRevision"), row.getString("mime"));
        } catch (Exception ignored) { return ""; }
    }

    /**
     * Rows without assetId are deleted through the legacy request keyed by collection_id. Managed
     * rows send collectionId over the bridge and, on success, invalidate the StickerFavorites
     * cache. A null passed to onError means success, and nothing is reported if the scope changed
     * meanwhile.
     */
    public static void deleteFavorite(JSONObject row, ErrorCallback cb) {
        if (!row.has("assetId")) {
            StickerFavorites.fetch("delete", "collection_id", row.optString("id"), (rows, err) -> cb.onError(err));
            return;
        }
        String scopeKey = currentScopeKey();
        BridgeChannel client = MediaSessions.getInstance().getClient();
        if (client == null) { cb.onError("账号正在连接，请稍后重试"); return; }
        client.request("delete", Collections.singletonMap("collectionId", row.optString("id")),
                (body, err) -> mainHandler.post(() -> {
                    if (!matchesCurrentScope(scopeKey)) return;
                    if (err == null) StickerFavorites.notifyChanged();
                    cb.onError(err == null ? null : "删除未完成，请稍后重试");
                }));
    }

    public static void addFavoriteFromUri(Context context, Uri source, ErrorCallback cb) {
        // The background job keeps only the application context.
        Context uploadContext = context.getApplicationContext();
        addFavoriteFile(uploadContext, () -> StickerImageProcessor.convertToSticker(uploadContext, source), cb);
    }

    /**
     * Runs on a background thread and returns a file that addFavoriteFile then owns and deletes.
     */
    interface FilePreparer { File prepare() throws Exception; }

    /**
     * Flow: capabilities, then background preparation, then either a synchronous legacy upload
     * followed by "updateAndCollect", or image measurement and a hand-off to uploadImage on the
     * main thread. Every failure during preparation reports a single generic message.
     */
    static void addFavoriteFile(Context context, FilePreparer preparer, ErrorCallback cb) {
        String scopeKey = currentScopeKey();
        loadCapabilities(mode -> {
            if (!matchesCurrentScope(scopeKey)) return;
            if ("UNAVAILABLE".equals(mode)) { cb.onError("收藏服务暂不可用，请稍后重试"); return; }
            try {
                // runInBackground can refuse the job with RejectedExecutionException, which is
                // reported as a busy message instead of propagating.
                PrivateImageUploader.runInBackground(() -> {
                File converted = null;
                try {
                    if (!matchesCurrentScope(scopeKey)) return;
                    converted = preparer.prepare();
                    // The scope is checked again after the possibly slow preparation; the file is
                    // deleted here because no later step would receive it.
                    if (!matchesCurrentScope(scopeKey)) { converted.delete(); return; }
                    if ("LEGACY".equals(mode)) {
                        // The legacy upload runs synchronously on this background thread with the
                        // stored credentials. The temporary file is deleted before the result is
                        // checked, and a null URL goes to the catch.
                        String url = CosUploader.upload(CosUploader.Scene.COLLECT, converted.getAbsolutePath(),
                                AppPrefs.getUserId(), AppPrefs.getAccount(), AppPrefs.getToken());
                        converted.delete();
                        if (url == null) throw new IllegalStateException();
                        mainHandler.post(() -> {
                            if (matchesCurrentScope(scopeKey)) StickerFavorites.fetch("updateAndCollect", "imgurl", url,
                                    (rows, err) -> cb.onError(err));
                        });
                        return;
                    }
                    // ImageInfo is computed off the main thread. From the post onward, uploadImage
                    // owns the file, or the file is deleted if the scope changed.
                    ImageInfo info = ImageInfo.fromFile(converted);
                    File file = converted;
                    mainHandler.post(() -> {
                        if (matchesCurrentScope(scopeKey)) uploadImage(context.getApplicationContext(), scopeKey, file, info, cb);
                        else file.delete();
                    });
                } catch (Exception ignored) {
                    if (converted != null) converted.delete();
                    mainHandler.post(() -> { if (matchesCurrentScope(scopeKey)) cb.onError("图片处理或上传未完成，请重试"); });
                }
                });
            } catch (RejectedExecutionException ignored) {
                cb.onError("上传较多，请稍后重试");
            }
        });
    }

    /**
     * Copies a sticker into the managed favorites; reports its sticker reference or an error message.
     */
    public static void addEmoticon(Context context, String copyId, ResultCallback cb) {
        String scopeKey = currentScopeKey();
        String key = scopeKey + "\n" + copyId;
        // Keys left by other scopes are pruned first, so a key stranded by a scope switch cannot
        // block the same copyId later. Example: scope "p/7" and copyId "abc" give key "p/7\nabc",
        // and a second call while the first is in flight gets the busy message at once.
        pendingKeys.removeIf(k -> !k.startsWith(scopeKey + "\n"));
        if (!pendingKeys.add(key)) { cb.onComplete(null, "正在审核该表情，请稍后重试"); return; }
        loadCapabilities(mode -> {
            if (!matchesCurrentScope(scopeKey)) { pendingKeys.remove(key); return; }
            // Copying into favorites requires MANAGED mode; every early exit here removes the key
            // before reporting.
            if (!"MANAGED".equals(mode)) {
                pendingKeys.remove(key);
                cb.onComplete(null, "收藏服务暂不可用，请稍后重试"); return;
            }
            BridgeChannel client = MediaSessions.getInstance().getClient();
            if (client == null) { pendingKeys.remove(key); cb.onComplete(null, "账号正在连接，请稍后重试"); return; }
            // Adapts the bridge so that FavoriteListSync gets its answers on the main thread and
            // gets none after a scope change.
            FavoriteListSync.RpcClient rpc = (action, payload, callback) -> client.request(action, payload,
                    (body, err) -> mainHandler.post(() -> {
                        if (matchesCurrentScope(scopeKey)) callback.onResult(body, err);
                    }));
            // When FavoriteListSync needs an asset, this fetches the sticker, converts and
            // measures it, uploads it through uploadImage, and answers with a JSON object carrying
            // only the digest.
            FavoriteListSync.AssetLookup assets = (assetId, callback) -> {
                try {
                PrivateImageUploader.runInBackground(() -> {
                    File source = null; File converted = null;
                    try {
                        if (!matchesCurrentScope(scopeKey)) return;
                        Context appContext = context.getApplicationContext();
                        source = StickerImporter.fetchSticker(
                                appContext, assetId, () -> matchesCurrentScope(scopeKey), true);
                        converted = StickerImageProcessor.convertToSticker(appContext, Uri.fromFile(source));
                        ImageInfo info = ImageInfo.fromFile(converted);
                        // Ownership moves to the posted lambda; nulling converted keeps the
                        // finally block from deleting a file that is still in use.
                        File file = converted; converted = null;
                        mainHandler.post(() -> {
                            if (!matchesCurrentScope(scopeKey)) { file.delete(); return; }
                            uploadImage(context.getApplicationContext(), scopeKey, file, info, (body, err) -> {
                                JsonObject ready = new JsonObject();
                                ready.addProperty("digest", info.digest);
                                callback.onResult(err == null ? ready : null, err);
                            });
                        });
                    } catch (Exception ignored) {
                        mainHandler.post(() -> {
                            if (matchesCurrentScope(scopeKey))
                                callback.onResult(null, "表情暂时无法审核，请重新选择或上传原图");
                        });
                    } finally {
                        // The importer cache entry for the fetched source is released whatever the
                        // outcome.
                        if (source != null) {
                            StickerImporter.release(context, StickerImporter.cacheEntryFor(context, source));
                        }
                        if (converted != null) converted.delete(); }
                });
                } catch (RejectedExecutionException ignored) {
                    callback.onResult(null, "正在处理多张图片，请稍后重试");
                }
            };
            // The key is removed before the scope check, so it is freed even when the result is
            // discarded. A body that toStickerReference cannot read reports its own message,
            // distinct from the request error.
            new FavoriteListSync(copyId, rpc, assets,
                    () -> matchesCurrentScope(scopeKey), (body, err) -> {
                pendingKeys.remove(key);
                if (!matchesCurrentScope(scopeKey)) return;
                if (err != null) {
                    cb.onComplete(null, "表情未发送，请重新打开收藏后重试");
                    return;
                }
                try {
                    String imgUrl = PrivateSticker.toStickerReference(body);
                    StickerFavorites.notifyChanged();
                    cb.onComplete(imgUrl, null);
                } catch (RuntimeException ignored) {
                    cb.onComplete(null, "表情信息已更新，请重新打开收藏");
                }
            }).start();
        });
    }

    /**
     * Copies a sticker of a sticker pack into the managed favorites, giving up after a fixed deadline.
     */
    public static void addEmoticonPack(Context context, String packId, int revision, String fallbackKey,
                                       ResultCallback cb) {
        Context app = context.getApplicationContext();
        String scopeKey = currentScopeKey();
        // The key combines packId and fallbackKey, so different stickers of the same pack can be
        // copied in parallel.
        String key = scopeKey + "\npack:" + packId + ":" + fallbackKey;
        pendingKeys.removeIf(k -> !k.startsWith(scopeKey + "\n"));
        if (!pendingKeys.add(key)) { cb.onComplete(null, "正在审核该表情，请稍后重试"); return; }
        loadCapabilities(mode -> {
            if (!matchesCurrentScope(scopeKey)) { pendingKeys.remove(key); return; }
            if (!"MANAGED".equals(mode)) {
                pendingKeys.remove(key); cb.onComplete(null, "收藏服务暂不可用，请稍后重试"); return;
            }
            BridgeChannel client = MediaSessions.getInstance().getClient();
            if (client == null) { pendingKeys.remove(key); cb.onComplete(null, "账号正在连接，请稍后重试"); return; }
            // Single-element arrays let the lambdas below share mutable state: the prepared file
            // and its info from the preload step, an alive flag cleared by completion or the
            // deadline, and the deadline runnable so completion can cancel it.
            File[] prepared = new File[1];
            ImageInfo[] info = new ImageInfo[1];
            boolean[] alive = {true};
            Runnable[] deadline = new Runnable[1];
            // The first page comes from StickerPackSync.syncPacks, reparsed from org.json text
            // into Gson. Later pages use the bridge "list" request with a before cursor, and
            // results are dropped after a scope change.
            StickerPackLoader.PagedSource favorites = new StickerPackLoader.PagedSource() {
                @Override public void fetchFirst(FavoriteListSync.ResultCallback callback) {
                    StickerPackSync.syncPacks(false, 0L, null, (body, error) -> {
                        if (isCurrentScope(scopeKey))
                            callback.onResult(body == null ? null : new JsonParser().parse(body.toString()).getAsJsonObject(), error);
                    });
                }
                @Override public void fetchPage(String cursor, FavoriteListSync.ResultCallback callback) {
                    Map<String, Object> payload = cursor == null ? Collections.emptyMap()
                            : Collections.singletonMap("before", cursor);
                    client.request("list", payload, (body, error) -> getMainHandler().post(() -> {
                        if (isCurrentScope(scopeKey)) callback.onResult(body, error);
                    }));
                }
            };
            StickerPackLoader loader = new StickerPackLoader(packId, revision, fallbackKey, favorites,
                    preloaded -> {
                        try {
                            PrivateImageUploader.runInBackground(() -> {
                                File source = null; File image = null;
                                try {
                                    if (!matchesCurrentScope(scopeKey)) return;
                                    source = StickerImporter.fetchSticker(app, fallbackKey,
                                            () -> matchesCurrentScope(scopeKey), true);
                                    image = StickerImageProcessor.convertToSticker(app, Uri.fromFile(source));
                                    ImageInfo picture = ImageInfo.fromFile(image);
                                    File file = image; image = null;
                                    mainHandler.post(() -> {
                                        if (!alive[0] || !matchesCurrentScope(scopeKey)) {
                                            file.delete(); return;
                                        }
                                        prepared[0] = file; info[0] = picture;
                                        JsonObject ready = new JsonObject();
                                        ready.addProperty("digest", picture.digest);
                                        preloaded.onResult(ready, null);
                                    });
                                } catch (Exception ignored) {
                                    mainHandler.post(() -> {
                                        if (matchesCurrentScope(scopeKey))
                                            preloaded.onResult(null, "PACK_PREPARATION_FAILED");
                                    });
                                } finally {
                                    if (source != null) {
                                        StickerImporter.release(app, StickerImporter.cacheEntryFor(app, source));
                                    }
                                    if (image != null) image.delete();
                                }
                            });
                        } catch (RejectedExecutionException ignored) {
                            preloaded.onResult(null, "PACK_BUSY");
                        }
                    },
                    created -> {
                        // The create step uploads the preloaded file; without one it fails with
                        // PACK_PREPARATION_FAILED.
                        File file = prepared[0];
                        if (file == null) { created.onResult(null, "PACK_PREPARATION_FAILED"); return; }
                        uploadImage(app, scopeKey, file, info[0], created::onResult);
                    },
                    () -> matchesCurrentScope(scopeKey), (created, error) -> {
                        // Cleanup runs before the scope check: mark the operation dead, cancel the
                        // deadline, free the key and delete the prepared file. PACK_CHANGED gets
                        // its own message, and every other error gets a generic one.
                        alive[0] = false;
                        if (deadline[0] != null) mainHandler.removeCallbacks(deadline[0]);
                        pendingKeys.remove(key);
                        if (prepared[0] != null) prepared[0].delete();
                        if (!matchesCurrentScope(scopeKey)) return;
                        if (error != null) {
                            String message = "PACK_CHANGED".equals(error) ? "表情包已更新或停用，请重新打开表情面板" :
                                    "表情审核或收藏未完成，请稍后重试";
                            cb.onComplete(null, message);
                            return;
                        }
                        try {
                            cb.onComplete(PrivateSticker.toStickerReference(created), null);
                        } catch (RuntimeException ignored) {
                            cb.onComplete(null, "表情信息已更新，请重新选择");
                        }
                    });
            // After 125 seconds, if completion has not run, the loader is expired, the key freed
            // and the file deleted. This path does not call cb.
            deadline[0] = () -> {
                if (!alive[0]) return;
                loader.expire(); alive[0] = false; pendingKeys.remove(key);
                if (prepared[0] != null) prepared[0].delete();
            };
            // The deadline is assigned and posted before start, so even a completion that runs
            // inside start can find it and cancel it.
            mainHandler.postDelayed(deadline[0], 125_000L);
            loader.start();
        });
    }

    private static void uploadImage(Context context, String scopeKey, File converted,
                                    ImageInfo info, ErrorCallback cb) {
        // Adapts the ErrorCallback form by discarding the response body.
        uploadImage(context, scopeKey, converted, info, (body, err) -> cb.onError(err));
    }

    /**
     * Takes ownership of converted, and every path deletes it. FavoriteStickerUpload drives the
     * upload with a random id, the digest and size, a request sender, an asset preparer, a clock,
     * a scheduler and a scope check.
     */
    private static void uploadImage(Context context, String scopeKey, File converted,
                                    ImageInfo info, BridgeChannel.ResponseCallback callback) {
        BridgeChannel client = MediaSessions.getInstance().getClient();
        if (client == null) {
            converted.delete();
            callback.onResponse(null, "账号正在连接，请稍后重试");
            return;
        }
        // Retryable steps use request and the others use requestOnce. Responses are posted to the
        // main thread. After a scope change the file is deleted, but the response is still
        // forwarded so the upload can finish.
        FavoriteStickerUpload.RequestSender rpc = (retryable, path, payload, sink) -> {
            BridgeChannel.ResponseCallback hop = (body, err) -> mainHandler.post(() -> {
                if (!matchesCurrentScope(scopeKey)) converted.delete();
                sink.onResponse(body, err);
            });
            if (retryable) {
                client.request(path, payload, hop);
            } else {
                client.requestOnce(path, payload, hop);
            }
        };
        FavoriteStickerUpload.AssetPreparer prep = (upload, ready) -> {
            try {
                // Builds a FavoriteRecord from the server's upload response. A response it cannot
                // parse fails at once with FAVORITE_UPLOAD_FAILED, without starting background
                // work.
                FavoriteRecord record = FavoriteRecord.fromResponse(upload, System.currentTimeMillis());
                PrivateImageUploader.runInBackground(() -> {
                    String error = null;
                    try {
                        PrivateImageUploader.uploadImage(context, record, info, converted,
                                () -> matchesCurrentScope(scopeKey));
                    } catch (Exception ignored) { error = "FAVORITE_UPLOAD_FAILED"; }
                    finally { converted.delete(); }
                    // The error is copied into an effectively final local so the posted lambda can
                    // capture it. A null result tells the uploader that the bytes are in place.
                    String result = error;
                    mainHandler.post(() -> ready.onResponse(null, result));
                });
            } catch (RuntimeException ignored) {
                converted.delete();
                ready.onResponse(null, "FAVORITE_UPLOAD_FAILED");
            }
        };
        new FavoriteStickerUpload(UUID.randomUUID().toString(), info.digest, info.size,
                rpc, prep, SystemClock::elapsedRealtime,
                (delay, action) -> mainHandler.postDelayed(() -> {
                    if (!matchesCurrentScope(scopeKey)) converted.delete();
                    action.run();
                }, delay),
                () -> matchesCurrentScope(scopeKey), (body, err) -> {
                    // FAVORITE_REQUIRES_EDIT gets a specific message and all other errors a
                    // generic one. Success invalidates the StickerFavorites cache.
                    converted.delete();
                    if (err == null) StickerFavorites.notifyChanged();
                    callback.onResponse(body, err == null ? null :
                            "FAVORITE_REQUIRES_EDIT".equals(err)
                                    ? "该图片暂不支持收藏，请更换图片" : "收藏未完成，请稍后重试");
                }).start();
    }
}
