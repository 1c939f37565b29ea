/*
 * Runs one private image upload as a chain of asynchronous calls. "create" returns asset and
 * operation ids, the AssetPreparer uploads the bytes, "complete" closes the operation, and "state"
 * is polled until the server holds the expected digest. After that the AvatarUpdater receives a
 * media reference. Each step checks shouldContinue first, so work stops once the upload has
 * finished, the owner has turned inactive or the deadline has passed. Transient errors retry after
 * 1000 ms, while denial codes, bad responses and the timeout end in finish, which reports at most
 * once.
 */
package com.jalrino.talk.ui.media;

import com.google.gson.JsonObject;
import com.jalrino.talk.ui.media.BridgeChannel.ResponseCallback;
import com.jalrino.talk.ui.media.FavoriteStickerUpload.AssetPreparer;
import com.jalrino.talk.ui.media.ProfilePublishPoller.ModerationRequester;
import com.jalrino.talk.ui.media.ProfilePublishPoller.Scheduler;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.LongSupplier;

public final class PrivateImageUpload {
    public interface AvatarUpdater {
        void update(JsonObject mediaRef, ResponseCallback callback);
    }

    /**
     * The constructor lowers any later caller deadline to the current time plus this many
     * milliseconds.
     */
    private static final long 上传期限毫秒 = 120000L;
    private final String scene, requestId, contentDigest;
    private final long maxBytes;
    private final ModerationRequester api;
    private final AssetPreparer uploader;
    private final AvatarUpdater avatarUpdater;
    private final LongSupplier clock;
    private final Scheduler scheduler;
    private final BooleanSupplier isActive;
    private final ResponseCallback callback;
    private final long deadlineMillis;
    /**
     * Held as one stored instance, because cancel must receive the same object that start
     * scheduled for the deadline check.
     */
    private final Runnable pollTask = this::shouldContinue;
    /**
     * Set from the "create" response and sent again with "complete" and "state"; null until then.
     */
    private String assetId, operationId;
    private boolean started, finished;

    public PrivateImageUpload(String scene, String requestId, String contentDigest, long maxBytes,
                              ModerationRequester api, AssetPreparer uploader, AvatarUpdater avatarUpdater,
                              LongSupplier clock, Scheduler scheduler, BooleanSupplier isActive,
                              ResponseCallback callback, long deadlineMillis) {
        if (!Arrays.asList("PROFILE_IMAGE", "TRIBE_IMAGE", "HIGHLIGHT_IMAGE", "COMMUNITY_IMAGE").contains(scene))
            throw new IllegalArgumentException("Invalid private image scene");
        this.scene = scene;
        // requestId takes 1 to 64 characters of [A-Za-z0-9_-], the digest exactly 64 lowercase hex
        // characters (the form ImageInfo produces), and maxBytes 1 to 20 MiB.
        if (requestId == null || !requestId.matches("[A-Za-z0-9_-]{1,64}") ||
                contentDigest == null || !contentDigest.matches("[a-f0-9]{64}") ||
                maxBytes < 1L || maxBytes > 20 * 1024 * 1024)
            throw new IllegalArgumentException("Invalid private image");
        this.requestId = requestId;
        this.contentDigest = contentDigest;
        this.maxBytes = maxBytes;
        this.api = api;
        this.uploader = uploader;
        this.avatarUpdater = avatarUpdater;
        this.clock = clock;
        this.scheduler = scheduler;
        this.isActive = isActive;
        this.callback = callback;
        // Example: the clock reads 1,000,000 and the caller passes Long.MAX_VALUE, giving min(MAX,
        // 1,120,000) = 1,120,000; addExact throws if now plus 120000 overflows.
        this.deadlineMillis = Math.min(deadlineMillis, Math.addExact(clock.getAsLong(), 上传期限毫秒));
    }

    public PrivateImageUpload(String requestId, String contentDigest, long maxBytes,
                              ModerationRequester api, AssetPreparer uploader, AvatarUpdater avatarUpdater,
                              LongSupplier clock, Scheduler scheduler, BooleanSupplier isActive,
                              ResponseCallback callback) {
        // Passing Long.MAX_VALUE leaves the 120000 ms cap as the only deadline.
        this("PROFILE_IMAGE", requestId, contentDigest, maxBytes, api, uploader, avatarUpdater,
                clock, scheduler, isActive, callback, Long.MAX_VALUE);
    }

    /**
     * An inactive owner ends the upload silently with no callback; a passed deadline ends it with
     * IMAGE_TIMEOUT.
     */
    private boolean shouldContinue() {
        if (finished) return false;
        if (!isActive.getAsBoolean()) {
            finished = true;
            scheduler.cancel(pollTask);
            return false;
        }
        if (clock.getAsLong() >= deadlineMillis) {
            finish(null, "IMAGE_TIMEOUT");
            return false;
        }
        return true;
    }

    private void requestComplete() {
        sendRequest("complete", buildParams("assetId", assetId, "operationId", operationId), (object, error) ->
        {
            if (error != null) {
                // Every error here is retried, since sendRequest has already ended the upload for
                // the denial codes.
                retryLater(this::requestComplete);
                return;
            }
            checkState();
        });
    }

    public void start() {
        if (started) return;
        started = true;
        createAsset();
        // createAsset can end the upload synchronously, for example when the deadline has already
        // passed. Otherwise the check is set to fire exactly at the deadline, so shouldContinue
        // reports the timeout.
        if (!finished) {
            scheduler.schedule(Math.max(0L, deadlineMillis - clock.getAsLong()), pollTask);
        }
    }

    private Map<String, String> buildParams(String... values) {
        Map<String, String> params = new LinkedHashMap<>();
        // Reads the arguments as key, value pairs in insertion order; an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < values.length; i += 2) params.put(values[i], values[i + 1]);
        return params;
    }

    private void finish(JsonObject params, String error) {
        if (finished) return;
        finished = true;
        scheduler.cancel(pollTask);
        if (isActive.getAsBoolean()) callback.onResponse(params, error);
    }

    private void retryLater(Runnable runnable) {
        if (!shouldContinue()) return;
        scheduler.schedule(1000, () -> {
            // finish cancels only pollTask, so this second check is what turns a retry still
            // pending after the end into a no-op.
            if (shouldContinue()) runnable.run();
        });
    }

    private void checkState() {
        sendRequest("state", buildParams("assetId", assetId), (object, error) ->
        {
            if (error != null) {
                retryLater(this::checkState);
                return;
            }
            // A response for another asset throws, which sendRequest turns into
            // IMAGE_INVALID_RESULT.
            if (!assetId.equals(object.get("assetId").getAsString()))
                throw new IllegalArgumentException();
            if (Arrays.asList("REJECTED", "FAILED", "EXPIRED", "DELETED").contains(object.get("state").getAsString())) {
                finish(null, "IMAGE_UNAVAILABLE");
                return;
            }
            // No digest yet means processing is still going on, so poll again until the deadline.
            if (!object.has("contentDigest") || object.get("contentDigest").isJsonNull()) {
                retryLater(this::checkState);
                return;
            }
            // A different digest, or any revision other than 1, means the stored content is not
            // the uploaded file.
            if (!contentDigest.equals(object.get("contentDigest").getAsString()) ||
                    object.get("contentRevision").getAsLong() != 1L) {
                finish(null, "IMAGE_CHANGED");
                return;
            }
            JsonObject mediaRef = new JsonObject();
            // Profile and tribe scenes use avatar-prefixed keys; highlight and community scenes
            // use assetId and digest.
            mediaRef.addProperty(Arrays.asList("PROFILE_IMAGE", "TRIBE_IMAGE").contains(scene) ? "avatarAssetId" : "assetId", assetId);
            mediaRef.addProperty(Arrays.asList("PROFILE_IMAGE", "TRIBE_IMAGE").contains(scene) ? "avatarDigest" : "digest", contentDigest);
            avatarUpdater.update(mediaRef, (updateObject, updateError) ->
            {
                if (!shouldContinue()) return;
                finish(updateObject, updateError);
            });
        });
    }

    private void sendRequest(String op, Map<String, String> params, ResponseCallback responseCallback) {
        if (!shouldContinue()) return;
        api.submit(op, params, (object, error) ->
        {
            if (!shouldContinue()) return;
            // These three codes are final and reported as they are; other errors reach
            // responseCallback, which decides whether to retry.
            if (Arrays.asList("MEDIA_DENIED", "MEDIA_INVALID", "MEDIA_SCENE_DISABLED").contains(error)) {
                finish(null, error);
                return;
            }
            try {
                responseCallback.onResponse(object, error);
            } catch (RuntimeException e) {
                finish(null, "IMAGE_INVALID_RESULT");
            }
        });
    }

    private void createAsset() {
        sendRequest("create", buildParams("requestId", requestId, "scene", scene, "maxBytes", Long.toString(maxBytes)), (object, error) ->
        {
            if (error != null) {
                retryLater(this::createAsset);
                return;
            }
            assetId = object.get("assetId").getAsString();
            operationId = object.get("operationId").getAsString();
            // The ids go back into later requests, so they must match the same pattern as
            // requestId.
            if (!assetId.matches("[A-Za-z0-9_-]{1,64}") || !operationId.matches("[A-Za-z0-9_-]{1,64}"))
                throw new IllegalArgumentException();
            uploader.prepare(object, (uploadObject, uploadError) ->
            {
                if (!shouldContinue()) return;
                // Upload errors are final and passed through unchanged; this step never retries.
                if (uploadError != null) {
                    finish(null, uploadError);
                    return;
                }
                requestComplete();
            });
        });
    }
}
