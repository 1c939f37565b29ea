/*
 * Routes highlight publish, save and comment submissions either to a legacy runnable or to a
 * managed upload flow, depending on a capability fetched over the media bridge. queryCapabilities
 * caches any answer other than UNAVAILABLE for 30 seconds, keyed on account, token generation and
 * IM token, so a change in any of them forces a new query. submitHighlight copies the payload and
 * asks for the capability. It then runs the legacy path, sends a ready payload, builds a comment
 * body, or loads image blocks and builds an article body. Every managed branch ends in
 * sendSubmission, which starts a CommentHighlightUpload with main-thread scheduling. Bridge
 * replies are posted back to the main looper before any cache write or callback.
 */
package com.jalrino.talk.ui.cxim.highlight;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalrino.talk.ui.account.UserSession;
import com.jalrino.talk.ui.media.BridgeChannel;
import com.jalrino.talk.ui.media.CommentHighlightUpload;
import com.jalrino.talk.ui.media.MediaSessions;
import com.jalrino.talk.ui.media.ModerationModes;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class HighlightPublisher {
    /**
     * Receives the string from ModerationModes.resolveMode, or UNAVAILABLE when no bridge client
     * exists; the code below branches only on LEGACY and MANAGED.
     */
    public interface CapabilityCallback { void onResult(String capability); }

    /**
     * Shared main-looper handler: every bridge reply and every delayed upload step goes through
     * it, so callbacks and cache writes run on the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * These three fields form one cached answer: the key it was fetched under, the value, and the
     * elapsedRealtime instant after which it is stale.
     */
    private static String cachedCapabilityKey;
    private static String cachedCapability;
    private static long cachedUntilMillis;

    private HighlightPublisher() {}

    /**
     * Joins account, token generation and raw IM token with slashes. For example, a re-login that
     * bumps the generation yields a new key, so the cached capability is no longer used.
     */
    private static String capabilityKey() {
        return UserSession.getAccount() + "/" + UserSession.getUserTokenGeneration()
                + "/" + UserSession.getImTokenRaw();
    }

    public static void queryCapabilities(Activity activity,
                                         HighlightRequest.SessionSnapshot userSession,
                                         CapabilityCallback callback) {
        // With an invalid session the callback is never invoked, so callers cannot rely on getting
        // an answer.
        if (!userSession.isValid(activity)) return;
        String key = capabilityKey();
        // elapsedRealtime is monotonic, so changing the wall clock cannot stretch or shorten the
        // 30-second cache life.
        if (key.equals(cachedCapabilityKey)
                && android.os.SystemClock.elapsedRealtime() < cachedUntilMillis) {
            callback.onResult(cachedCapability);
            return;
        }
        BridgeChannel client = MediaSessions.getInstance().getClient();
        // Without a bridge client the answer is UNAVAILABLE right away and nothing is cached.
        if (client == null) { callback.onResult("UNAVAILABLE"); return; }
        client.call("capabilities", Collections.emptyMap(), (data, status) -> mainHandler.post(() -> {
            // Drops the reply if the session became invalid or the account or tokens changed while
            // the call was in flight. The stale capability is then neither cached nor delivered,
            // and the callback never runs.
            if (!userSession.isValid(activity) || !key.equals(capabilityKey())) return;
            String capability = ModerationModes.resolveMode(data, status);
            // UNAVAILABLE is never cached, so the next query goes back to the bridge.
            if (!"UNAVAILABLE".equals(capability)) {
                cachedCapabilityKey = key;
                cachedCapability = capability;
                cachedUntilMillis = android.os.SystemClock.elapsedRealtime() + 30_000L;
            }
            callback.onResult(capability);
        }));
    }

    /**
     * Any status not listed here, including null, falls through to the generic retry message.
     */
    private static String messageForStatus(String status) {
        if ("REQUIRES_EDIT".equals(status)) return "内容暂不支持发表，请调整后重试";
        if ("CONTENT_CHANGED".equals(status)) return "精华已发生变化，请刷新后重试";
        if ("MEDIA_DENIED".equals(status)) return "当前无权保存，请刷新后重试";
        return "本次保存尚未确认，请稍后重试";
    }

    /**
     * Returns false, synchronously, only for an unsupported action. True means the work was
     * started, and every outcome arrives later through callback or legacyPath, or not at all if
     * the session becomes invalid.
     */
    public static boolean submitHighlight(Activity activity,
                                          HighlightRequest.SessionSnapshot userSession,
                                          String action, JSONObject payload,
                                          HighlightRequest.HighlightCallback callback,
                                          Runnable legacyPath) {
        if (!Arrays.asList("publish", "save", "comment").contains(action)) return false;
        // Shallow copy: top-level puts and removes made later on the caller's object do not reach
        // the asynchronous steps below.
        JSONObject finalPayload = new JSONObject();
        finalPayload.putAll(payload);
        // The 120-second deadline is fixed before the capability query, so waiting for
        // capabilities and loading images both count against the same budget given to the upload.
        long deadline = android.os.SystemClock.elapsedRealtime() + 120_000L;
        queryCapabilities(activity, userSession, capability -> {
            if (!userSession.isValid(activity)) return;
            try {
                // Comments carry no blocks. Other actions parse body_json, and a malformed body
                // throws into the outer catch, which reports the invalid-format message.
                boolean isComment = "comment".equals(action);
                List<HighlightArticle.Block> blocks = isComment
                        ? Collections.emptyList()
                        : HighlightArticle.parseBlocks(finalPayload.getString("body_json"));

                // Legacy mode cannot carry images: any valid image block fails the whole save
                // instead of running legacyPath.
                if ("LEGACY".equals(capability)) {
                    for (HighlightArticle.Block block : blocks) {
                        if (block.isValidImage()) {
                            callback.onFailure("当前功能暂不可用，请稍后再保存此精华"); return;
                        }
                    }
                    legacyPath.run();
                    return;
                }

                if (!"MANAGED".equals(capability)) {
                    callback.onFailure("保存服务暂不可用，请稍后重试"); return;
                }

                // Managed submissions need request_id; when it is absent the throw is reported
                // through the outer catch with the invalid-format message.
                String requestId = finalPayload.getString("request_id");
                if (requestId == null) throw new IllegalArgumentException("Stable request required");

                // A prepared_payload is sent exactly as given, so no blocks are loaded and no new
                // body is built.
                if (finalPayload.getString("prepared_payload") != null) {
                    sendSubmission(activity, userSession, isComment, finalPayload, requestId,
                            finalPayload.getString("prepared_payload"), callback, deadline);
                    return;
                }

                // The comment body contains only tid and content.
                if (isComment) {
                    JsonObject bodyObj = new JsonObject();
                    bodyObj.addProperty("tid", finalPayload.getString("tid"));
                    bodyObj.addProperty("content", finalPayload.getString("content"));
                    sendSubmission(activity, userSession, true, finalPayload, requestId,
                            bodyObj.toString(), callback, deadline);
                    return;
                }

                // Loading is asynchronous and uses the same validity check and deadline; an error
                // string from the loader is passed straight to onFailure.
                HighlightImageLoader.loadImageBlocks(activity, blocks, () -> userSession.isValid(activity), deadline, (prepared, error) -> {
                    if (error != null) { callback.onFailure(error); return; }
                    try {
                        JsonObject obj = new JsonObject();
                        obj.addProperty("tid", finalPayload.getString("tid"));
                        obj.addProperty("title", finalPayload.getString("title"));
                        obj.addProperty("intro", finalPayload.getString("intro"));
                        // getIntValue yields 0 when sort_order is missing.
                        obj.addProperty("sortOrder", finalPayload.getIntValue("sort_order"));
                        obj.add("body", new JsonParser().parse(HighlightArticle.serializeBlocks(prepared)));
                        String newPayload = obj.toString();

                        // Hands the request id and the built payload to the caller before the
                        // upload starts.
                        callback.onPair(requestId, newPayload);

                        // Remove local files of images that were newly prepared for upload
                        for (int i = 0; i < prepared.size(); i++) {
                            // Pairs prepared entries with blocks by index, so the loader must
                            // return one entry per block in the same order; blocks that were
                            // already valid images keep their files.
                            if (!blocks.get(i).isValidImage()) {
                                HighlightImageLoader.deleteCircleMediaFile(activity, prepared.get(i).localPath);
                            }
                        }
                        sendSubmission(activity, userSession, false, finalPayload, requestId, newPayload, callback, deadline);
                    } catch (RuntimeException e) { callback.onFailure("内容格式无效，请刷新后重试"); }
                });
            } catch (RuntimeException e) { callback.onFailure("内容格式无效，请刷新后重试"); }
        });
        return true;
    }

    /**
     * Wires CommentHighlightUpload to the bridge client, the elapsedRealtime clock, main-thread
     * delayed posts and the session check, then starts it. The id and revision are 0 when absent
     * from the payload.
     */
    private static void sendSubmission(Activity activity,
                                       HighlightRequest.SessionSnapshot userSession,
                                       boolean isComment, JSONObject payload,
                                       String requestId, String newPayload,
                                       HighlightRequest.HighlightCallback callback,
                                       long deadline) {
        BridgeChannel client = MediaSessions.getInstance().getClient();
        if (client == null) { callback.onFailure(messageForStatus(null)); return; }

        new CommentHighlightUpload(requestId, isComment, payload.getIntValue("id"),
                payload.getIntValue("revision"), newPayload,
                (op, condition, resultListener) -> {
                    // Only the propose operation gets draftId added to its condition map, and only
                    // when the payload has draft_id.
                    if ("propose".equals(op) && payload.getString("draft_id") != null) {
                        condition.put("draftId", payload.getString("draft_id"));
                    }
                    // Each bridge reply is reposted to the main thread before the upload's
                    // listener sees it.
                    client.call(op, condition, (data, status) ->
                            mainHandler.post(() -> resultListener.onResult(data, status)));
                },
                android.os.SystemClock::elapsedRealtime,
                (delay, scheduled) -> mainHandler.postDelayed(scheduled, delay),
                () -> userSession.isValid(activity),
                (result, state, retryable) -> {
                    // A null state means success: the result's string form is parsed again with
                    // fastjson. Retryable failures go to onText and the others to onFailure, both
                    // with the same mapped message.
                    if (state == null) {
                        callback.onSuccess(JSON.parseObject(result.toString()));
                    } else {
                        String msg = messageForStatus(state);
                        if (retryable) callback.onText(msg);
                        else callback.onFailure(msg);
                    }
                }, deadline).start();
    }
}
