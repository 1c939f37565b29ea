/*
 * Queues outgoing text, share, image and sticker messages for the signed-in user, keeps a journal
 * record for each send, and reconciles those records with a moderation service and the local chat
 * message table. A Session binds the current user id, IM token and token generation. ensureSession
 * rebuilds the Session and reloads journal records into the in-memory cache whenever those values
 * change, and resetSession clears every per-session map. A capability fetch decides whether each
 * send takes the moderated path or is sent directly over MQTT as a legacy record. A one-second
 * tick on the main looper drives dispatchQueue, which queries states in batches of up to 20; most
 * state changes run through submitTask on one daemon worker thread.
 */
package com.jalrino.talk.ui.media;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selbelia.mpImSdk.DataBase.Entities.MessageDB;
import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;
import com.selbelia.mpImSdk.DataBase.ImDataBase;
import com.selbelia.mpImSdk.Mqtt.SnowflakeIdWorker;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.selbelia.mpImSdk.Remote.ImSendMessageHelper;
import com.jalrino.talk.ui.account.UserSession;
import com.jalrino.talk.ui.chat.ImDbConnections;
import com.jalrino.talk.ui.management.ManagementMessageSender;
import com.jalrino.talk.ui.performance.PerformanceLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public final class ModerationSendQueue {
    /**
     * Upper bound used by activeCapability: a capability is returned only while its expiry lies in
     * the future and at most 35 seconds ahead.
     */
    private static final long REFRESH_SAFETY_MS = 35_000L;

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile ModerationSendQueue instance;

    /**
     * Holds the application context, because getInstance passes getApplicationContext() rather
     * than the caller's context.
     */
    private final Context appContext;
    /**
     * Durable copy of every record. State changes are written here with updateEntry before
     * persistRecord refreshes the in-memory cache.
     */
    private final ModerationJournal store;
    /**
     * Keys built by gateKey from the session id and operation id. An upload step starts only when
     * add succeeds, and every exit path of that step removes the key again, directly or through
     * markRetryLater or runOrDrop.
     */
    private final Set<String> inFlightKeys = Collections.newSetFromMap(new ConcurrentHashMap<>());
    /**
     * Earliest wall-clock time at which an upload may be retried for an operation id.
     * markRetryLater and a failed completeUpload both set it 3 seconds ahead.
     */
    private final Map<String, Long> retryAfterMs = new HashMap<>();
    private final Gson gson = new Gson();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One worker thread with a 128-slot queue. AbortPolicy makes a full queue throw
     * RejectedExecutionException, which submitTask turns into a false return. The thread is a
     * daemon and is named so it can be told apart in thread dumps.
     */
    private final ThreadPoolExecutor journalExecutor = new ThreadPoolExecutor(1, 1, 30L, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(128), runnable -> {
        Thread thread = new Thread(runnable, "moderation-client-journal");
        thread.setDaemon(true);
        return thread;
    }, new ThreadPoolExecutor.AbortPolicy());
    /**
     * Cache of records keyed by clientSeq as a string. Message callbacks look records up with
     * Long.toString(seq), so clientSeq and the chat row seq must be the same number. persistRecord
     * keeps the size near 1,000.
     */
    private final ConcurrentMap<String, StatusRules.LocalRecord> records = new ConcurrentHashMap<>();
    /**
     * Operation ids the user has cancelled or hidden. Upload, dispatch and row-sync code checks
     * this set, so callbacks that arrive later cannot send or show these operations again.
     */
    private final Set<String> cancelledOperationIds = Collections.newSetFromMap(new ConcurrentHashMap<>());

    /**
     * Earliest time scheduleRefresh may fetch capabilities again. Setting it to 0 forces the next
     * refresh to fetch.
     */
    private long nextAttemptAtMs;
    /**
     * While this is in the future, dispatchQueue only re-queries confirmed records through
     * dispatchUnresolved. A normal query sets it 1 second ahead and a failed query 5 seconds
     * ahead.
     */
    private long holdUntilMs;
    /**
     * Limits the forced capability refresh in onMessageStatusChanged to one every 30 seconds.
     */
    private long pollAtMs;
    /**
     * Operations whose chat row dispatchQueue has already tried to create with syncMessageRow(...,
     * true). An id is added only when that call returns true, so a failed attempt is repeated on
     * the next tick.
     */
    private final Set<String> queuedOperationIds = new HashSet<>();
    /**
     * One TokenGate per operation id, so refreshOperationState keeps at most one cancel request
     * outstanding for each operation.
     */
    private final ConcurrentMap<String, TokenGate> operationGates = new ConcurrentHashMap<>();
    /**
     * Time each operation was last put into a state query. dispatchQueue sorts by it so that
     * long-waiting operations are not starved by the 20-item batch limit.
     */
    private final Map<String, Long> queuedAtMs = new HashMap<>();
    /**
     * Backoff after a failed cancel request. refreshOperationState skips the operation until this
     * time has passed, which is 5 seconds after the failure.
     */
    private final Map<String, Long> reconcileRetryAtMs = new HashMap<>();
    private volatile boolean running;
    /**
     * Collapses overlapping scheduleRefresh calls into a single queued worker task.
     */
    private final AtomicBoolean refreshing = new AtomicBoolean();
    /**
     * Number of sends waiting in a RetryScheduler for a capability. Every entry point refuses a
     * new wait once the count would exceed 10, and each final callback decrements it.
     */
    private final AtomicInteger pendingSends = new AtomicInteger();
    /**
     * stateGate lets only one state query run at a time, and capabilityGate does the same for
     * capability fetches.
     */
    private final TokenGate stateGate = new TokenGate();
    private final TokenGate capabilityGate = new TokenGate();
    private volatile Session session;
    /**
     * Last fetched capability, together with the expiry that activeCapability checks before
     * returning it.
     */
    private volatile Capability capability;
    private volatile long capabilityExpiresAtMs;

    /**
     * Runs every second while running is true: it queues dispatchQueue on the worker and posts
     * itself again. It reposts even when the worker rejects the task, so a full queue only skips
     * one tick.
     */
    private final Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            submitTask(() -> dispatchQueue());
            mainHandler.postDelayed(this, 1_000L);
        }
    };

    /**
     * Private; instances come only from getInstance.
     */
    private ModerationSendQueue(Context context) {
        appContext = context;
        store = new ModerationJournal(context);
    }

    /**
     * Returns an empty string when the SDK has no user id or throws, so callers only need an
     * isEmpty check.
     */
    private static String currentUserId() {
        try {
            String value = ChatManager.Instance().getUserId();
            return value == null ? "" : value;
        } catch (RuntimeException ex) {
            return "";
        }
    }

    /**
     * Makes sure session matches the current account and rebuilds it when it does not. Callers run
     * it on the worker before they read session.
     */
    private void ensureSession() {
        String uid = currentUserId();
        String accountId = UserSession.getImTokenRaw();
        String partnerId = UserSession.getUserTokenGeneration();
        // Without a non-empty user id that matches the account, an IM token and a token
        // generation, no session may exist, so any old one is torn down.
        if (uid.isEmpty() || !uid.equals(UserSession.getAccount()) || accountId == null || accountId.isEmpty()
                || partnerId == null || partnerId.isEmpty()) {
            resetSession();
            return;
        }
        Session existing = session;
        // A session that is still valid is kept, because rebuilding it would clear every cache and
        // gate.
        if (existing != null && existing.isValid()) {
            return;
        }
        // Tears down the previous session first, which closes its client, before the new one
        // replaces it.
        resetSession();
        Session created = new Session(uid, accountId, partnerId);
        session = created;
        // The journal is read only when its database file already exists. Recent records are
        // loaded first and pending ones second, so a record returned by both queries ends up as
        // the pending copy, because records.put replaces by clientSeq.
        if (appContext.getDatabasePath("mina_moderated_sends.db").exists()) {
            for (StatusRules.LocalRecord record : store.listRecent(created.scopeKey, 800)) {
                persistRecord(record);
            }
            for (StatusRules.LocalRecord record : store.listPending(created.scopeKey)) {
                persistRecord(record);
            }
            // Expired journal rows are deleted only after the cache has been filled from the
            // listing.
            store.deleteExpired(System.currentTimeMillis());
        }
        StickerImporter.pruneImports(appContext);
        // nextAttemptAtMs is reset so the capability fetch is not held back. When ensureSession
        // runs inside scheduleRefresh's own task, refreshing is still true and this nested call
        // returns at once, and the outer task then goes on to fetch because nextAttemptAtMs is 0.
        nextAttemptAtMs = 0L;
        scheduleRefresh();
    }

    /**
     * Drops the current session and every per-session map and set, so nothing keyed by the old
     * scope survives. Releasing both gates lets the next session acquire them. Callbacks still
     * holding an old token are also filtered by the session checks passed to runIfCurrent.
     */
    private void resetSession() {
        Session old = session;
        session = null;
        if (old != null) {
            old.client.close();
        }
        capability = null;
        capabilityExpiresAtMs = 0L;
        inFlightKeys.clear();
        retryAfterMs.clear();
        records.clear();
        cancelledOperationIds.clear();
        queuedOperationIds.clear();
        queuedAtMs.clear();
        operationGates.clear();
        reconcileRetryAtMs.clear();
        capabilityGate.release();
        stateGate.release();
        nextAttemptAtMs = 0L;
    }

    /**
     * Queues one capability fetch on the worker unless one is already queued. The fetch is skipped
     * when there is no valid session, when nextAttemptAtMs is still ahead, or when a fetch is
     * already waiting on capabilityGate. The result is handled on the worker and only while the
     * same session is current.
     */
    public void scheduleRefresh() {
        if (!refreshing.compareAndSet(false, true)) {
            return;
        }
        boolean submitted = submitTask(() -> {
            try {
                ensureSession();
                Session current = session;
                if (current == null || !current.isValid() || System.currentTimeMillis() < nextAttemptAtMs
                        || capabilityGate.isHeld()) {
                    return;
                }
                Object capToken = capabilityGate.acquire();
                if (capToken == null) {
                    return;
                }
                // Success stores a parsed capability and waits until its expiry before the next
                // fetch. CAPABILITY_UNAVAILABLE stores a capability with legacyMode and managed
                // both false for 30 seconds. A parse failure or any other error retries after 1
                // second. For example, a failure at t=10,000 gives nextAttemptAtMs=11,000.
                current.client.fetchCapabilities((result, error) -> capabilityGate.runIfCurrent(capToken, this::submitTask,
                        () -> session == current && current.isValid(), () -> {
                    long now = System.currentTimeMillis();
                    if (error == null) {
                        try {
                            CapabilityParser parsed = CapabilityParser.parse(result, now);
                            capability = new Capability(current.scopeKey, parsed.legacyMode, parsed.managed,
                                    parsed.imageAvailable, parsed.imageReady, parsed.stickerAvailable, parsed.stickerReady);
                            capabilityExpiresAtMs = parsed.expiresAtMs;
                            nextAttemptAtMs = parsed.expiresAtMs;
                            // Records that were waiting for a capability are decided as soon as a
                            // new one is stored.
                            reconcileCapability(current, capability);
                            return;
                        } catch (RuntimeException ex) {
                            capabilityExpiresAtMs = 0L;
                        }
                    } else if ("CAPABILITY_UNAVAILABLE".equals(error)) {
                        // With legacyMode and managed both false, applyCapability sends waiting
                        // records directly as legacy records.
                        capability = new Capability(current.scopeKey, false, false);
                        capabilityExpiresAtMs = now + 30_000L;
                        nextAttemptAtMs = capabilityExpiresAtMs;
                        reconcileCapability(current, capability);
                        return;
                    }
                    // Any other outcome retries the capability request shortly.
                    nextAttemptAtMs = now + 1_000L;
                }));
            } finally {
                // refreshing is cleared once the fetch has been issued, not when its answer
                // arrives. Until the answer comes, capabilityGate keeps a second fetch from
                // starting.
                refreshing.set(false);
            }
        });
        // If the worker queue was full the task never ran, so the flag is cleared here to let
        // later calls try again.
        if (!submitted) {
            refreshing.set(false);
        }
    }

    /**
     * Runs task on the single worker and returns false only when the queue rejects it. A
     * RuntimeException thrown by the task is caught inside the wrapper and goes no further.
     */
    private boolean submitTask(Runnable task) {
        try {
            journalExecutor.execute(() -> {
                try {
                    task.run();
                } catch (RuntimeException ex) {
                    // A failing task is dropped so the single worker keeps running.
                    String message = "Client recovery deferred: " + ex.getClass().getSimpleName();
                }
            });
            return true;
        } catch (RejectedExecutionException ex) {
            return false;
        }
    }

    /**
     * One dispatch pass. It expires legacy records, and outside a hold window it starts pending
     * image uploads, creates missing chat rows, settles records still waiting for a capability,
     * and sends one state query for up to 20 eligible operations.
     */
    private void dispatchQueue() {
        ensureSession();
        Session current = session;
        if (!running || current == null || !current.isValid()) {
            return;
        }
        // Legacy expiry runs before the stateGate check, so it still happens while a query is
        // outstanding.
        expireLegacyRecords(current);
        if (stateGate.isHeld()) {
            return;
        }
        // Inside the hold window set by the last query, only records whose messages have been seen
        // are re-queried.
        if (System.currentTimeMillis() < holdUntilMs) {
            dispatchUnresolved(current);
            return;
        }
        List<StatusRules.LocalRecord> eligible = new ArrayList<>();
        for (StatusRules.LocalRecord record : records.values()) {
            if (!record.legacy && !StatusRules.isTerminal(record.state)) {
                // Images and stickers whose upload has not completed get another upload attempt on
                // every tick. uploadImage applies the retry backoff and the in-flight check
                // itself.
                if ((record.contentType == 3 || record.contentType == 13) && !record.uploadCompleted) {
                    uploadImage(current, record);
                }
                if (!queuedOperationIds.contains(record.operationId)) {
                    if (syncMessageRow(current, record, true)) {
                        queuedOperationIds.add(record.operationId);
                    }
                }
                // A record still waiting for a capability fails with CAPABILITY_UNAVAILABLE once
                // its expiry passes. Until then it only triggers another refresh and is left out
                // of the query batch.
                if (record.awaitingCapability) {
                    if (System.currentTimeMillis() >= record.expiresAtMs) {
                        StatusRules.LocalRecord latest = store.findEntry(current.scopeKey, record.operationId);
                        if (latest == null) {
                            records.remove(record.clientSeq);
                            continue;
                        }
                        latest.state = "FAILED";
                        latest.reasonCode = "CAPABILITY_UNAVAILABLE";
                        store.updateEntry(latest);
                        persistRecord(latest);
                        syncMessageRow(current, latest, false);
                    } else {
                        scheduleRefresh();
                    }
                } else {
                    eligible.add(record);
                }
            }
        }
        // Records that were queried least recently go first.
        Collections.sort(eligible, (a, b) -> Long.compare(
                queuedAtMs.containsKey(a.operationId) ? queuedAtMs.get(a.operationId) : 0L,
                queuedAtMs.containsKey(b.operationId) ? queuedAtMs.get(b.operationId) : 0L));
        // The first 20 records in sorted order are stamped with the current time, so they sort
        // last next time. With A never queried (counted as 0) and B queried at t=5,000, A is sent
        // first.
        List<String> bounded = new ArrayList<>();
        for (StatusRules.LocalRecord record : eligible) {
            bounded.add(record.operationId);
            queuedAtMs.put(record.operationId, System.currentTimeMillis());
            if (bounded.size() == 20) {
                break;
            }
        }
        if (bounded.isEmpty()) {
            return;
        }
        // force is false here, so fetchModerationStates opens a 1-second hold window.
        fetchModerationStates(current, bounded, false);
    }

    /**
     * Asks the tracker for records that have been confirmed and are ready for a state check. The
     * lookup returns null for operations that are missing from the journal or cancelled. When the
     * hold window has already passed, a full dispatchQueue runs instead of a forced query. Returns
     * true when either one was started.
     */
    private boolean dispatchUnresolved(Session current) {
        if (!running || session != current || !current.isValid()) {
            return false;
        }
        List<String> batch = current.recordStore.collectConfirmed(stateGate.isHeld(), operationId -> {
            StatusRules.LocalRecord source = store.findEntry(current.scopeKey, operationId);
            return source == null || cancelledOperationIds.contains(operationId) ? null : source;
        });
        if (!batch.isEmpty()) {
            if (System.currentTimeMillis() >= holdUntilMs) {
                dispatchQueue();
                return true;
            }
            fetchModerationStates(current, batch, true);
            return true;
        }
        return false;
    }

    /**
     * Sends a record's payload once StatusRules.canDispatch allows it. An image or sticker waits
     * until its upload lease exists. The attempt count and time are saved before sending, so the
     * resend check in fetchModerationStates sees the 3-second spacing.
     */
    private void dispatchTransport(Session current, StatusRules.LocalRecord record) {
        boolean preUploadImagery = (record.contentType == 3 || record.contentType == 13)
                && !record.uploadCompleted && record.uploadOperation == null;
        if (preUploadImagery) {
            // Image sends are dispatched once the upload has been created.
            return;
        }
        if (session != current || !current.isValid() || cancelledOperationIds.contains(record.operationId)
                || !StatusRules.canDispatch(record, current.scopeKey, System.currentTimeMillis())) {
            return;
        }
        record.transportDispatched = true;
        record.transportAttempts++;
        record.lastTransportAtMs = System.currentTimeMillis();
        store.updateEntry(record);
        persistRecord(record);
        sendPayload(current, record, record.payloadJson);
    }

    /**
     * Checks that an image or sticker is still worth working on: the same session, not hidden or
     * cancelled, not terminal, not PUBLISHING and not expired. Upload callbacks call it again
     * after every asynchronous step with a record freshly read from the journal.
     */
    private boolean isLiveImage(Session current, StatusRules.LocalRecord record) {
        return session == current && current.isValid() && record != null
                && (record.contentType == 3 || record.contentType == 13)
                && !record.hidden && !cancelledOperationIds.contains(record.operationId)
                && !record.cancelRequested && !StatusRules.isTerminal(record.state)
                && !"PUBLISHING".equals(record.state) && System.currentTimeMillis() < record.expiresAtMs;
    }

    /**
     * Fails a legacy record whose MQTT send failed. The journal copy is reloaded, and nothing is
     * written when failWithReason reports no change.
     */
    private void failLegacyTransport(Session current, StatusRules.LocalRecord source) {
        if (session != current || !current.isValid() || !source.legacy) {
            return;
        }
        StatusRules.LocalRecord record = store.findEntry(current.scopeKey, source.operationId);
        if (!StatusRules.failLegacy(record, "LEGACY_TRANSPORT_UNAVAILABLE")) {
            return;
        }
        store.updateEntry(record);
        persistRecord(record);
        syncMessageRow(current, record, false);
    }

    /**
     * Upload pipeline for one image or sticker. It asks the media bridge to create a lease, saves
     * that lease and dispatches the message, uploads the bytes in the background, marks
     * uploadFinished, and then completeUpload confirms the asset. A record that already has
     * uploadFinished skips straight to the confirmation.
     */
    private void uploadImage(Session current, StatusRules.LocalRecord record) {
        if (!isLiveImage(current, record) || record.uploadCompleted) {
            return;
        }
        Long retryAt = retryAfterMs.get(record.operationId);
        if (retryAt != null && retryAt > System.currentTimeMillis()) {
            return;
        }
        // The in-flight key stops a second upload for the same operation from starting while one
        // is running, for example when the next tick arrives.
        if (!inFlightKeys.add(gateKey(current, record.operationId))) {
            return;
        }
        BridgeChannel bridge = MediaSessions.getInstance().getClient();
        // With no bridge client, the key is released and the next tick tries again.
        if (bridge == null) {
            inFlightKeys.remove(gateKey(current, record.operationId));
            return;
        }
        if (record.uploadFinished) {
            completeUpload(current, record, bridge);
            return;
        }
        Map<String, String> params = new LinkedHashMap<>();
        // Scene and requestId come first in the LinkedHashMap, and maxBytes is added later in the
        // background step.
        params.put("scene", record.contentType == 13 ? "CHAT_STICKER" : "CHAT_IMAGE");
        params.put("requestId", record.operationId);
        try {
            PrivateImageUploader.runInBackground(() -> {
            try {
                // The file is read again, and its digest must equal the digest stored in the
                // queued payload. The payload's payload.content field is itself a JSON string, so
                // it is parsed a second time. A changed file throws and ends in the outer catch,
                // which requests cancellation.
                ImageInfo info = ImageInfo.fromFile(new File(record.localPath));
                JsonObject payload = new JsonParser().parse(record.payloadJson).getAsJsonObject();
                JsonObject body = new JsonParser().parse(payload
                        .getAsJsonObject("payload").get("content").getAsString()).getAsJsonObject();
                if (!info.digest.equals(body.get("digest").getAsString())) {
                    throw new IOException("Image changed");
                }
                params.put("maxBytes", Long.toString(info.size));
                if (!current.isValid()) {
                    inFlightKeys.remove(gateKey(current, record.operationId));
                    return;
                }
                // The bridge response is handled on the worker through runOrDrop, which releases
                // the key if the worker queue is full.
                bridge.request("create", params, (result, error) -> runOrDrop(current, record.operationId, () -> {
                    StatusRules.LocalRecord latest = store.findEntry(current.scopeKey, record.operationId);
                    if (!isLiveImage(current, latest)) {
                        inFlightKeys.remove(gateKey(current, record.operationId));
                        return;
                    }
                    if (error != null) {
                        // These three errors are treated as permanent: the operation is cancelled
                        // and a capability refresh is forced. Any other error only backs off for 3
                        // seconds.
                        if (Arrays.asList("MEDIA_DENIED", "MEDIA_INVALID", "MEDIA_SCENE_DISABLED")
                                .contains(error)) {
                            latest.cancelRequested = true;
                            store.updateEntry(latest);
                            persistRecord(latest);
                            inFlightKeys.remove(gateKey(current, record.operationId));
                            refreshOperationState(current, latest);
                            nextAttemptAtMs = 0L;
                            scheduleRefresh();
                        } else {
                            markRetryLater(current, record.operationId);
                        }
                        return;
                    }
                    try {
                        // The lease is saved and the message is dispatched before the bytes are
                        // uploaded. The uploadOperation set here is what lets dispatchTransport go
                        // ahead.
                        FavoriteRecord api = FavoriteRecord.fromResponse(result, System.currentTimeMillis());
                        ImageMessages.applyImageLease(latest, api);
                        store.updateEntry(latest);
                        persistRecord(latest);
                        syncMessageRow(current, latest, false);
                        dispatchTransport(current, latest);
                        try {
                            PrivateImageUploader.runInBackground(() -> {
                                try {
                                    // The upload stops early once the session becomes invalid or
                                    // the operation is cancelled.
                                    PrivateImageUploader.uploadImage(appContext, api, info, new File(record.localPath),
                                            () -> current.isValid() && !cancelledOperationIds.contains(record.operationId));
                                    runOrDrop(current, record.operationId, () -> {
                                        StatusRules.LocalRecord done = store.findEntry(current.scopeKey, record.operationId);
                                        if (!isLiveImage(current, done)) {
                                            inFlightKeys.remove(gateKey(current, record.operationId));
                                            return;
                                        }
                                        // uploadFinished is saved before the confirmation. If
                                        // completeUpload then fails, the next attempt skips the
                                        // byte upload.
                                        done.uploadFinished = true;
                                        store.updateEntry(done);
                                        persistRecord(done);
                                        completeUpload(current, done, bridge);
                                    });
                                } catch (Exception ex) {
                                    runOrDrop(current, record.operationId, () -> markRetryLater(current, record.operationId));
                                }
                            });
                        } catch (RejectedExecutionException ex) {
                            markRetryLater(current, record.operationId);
                        }
                    } catch (RuntimeException ex) {
                        markRetryLater(current, record.operationId);
                    }
                }));
            } catch (Exception ex) {
                runOrDrop(current, record.operationId, () -> {
                    StatusRules.LocalRecord latest = store.findEntry(current.scopeKey, record.operationId);
                    if (isLiveImage(current, latest)) {
                        latest.cancelRequested = true;
                        store.updateEntry(latest);
                        persistRecord(latest);
                        refreshOperationState(current, latest);
                    }
                    inFlightKeys.remove(gateKey(current, record.operationId));
                });
            }
            });
        } catch (RejectedExecutionException ex) {
            markRetryLater(current, record.operationId);
        }
    }

    /**
     * Runs callback once a fresh capability for the current scope is present and the account has
     * not changed. It shows a toast when the account is not ready, or when 10 waits are already
     * pending. The plan is built from imageAvailable with false as its second value. Both final
     * callbacks free the pending slot, and SESSION_CHANGED shows no toast.
     */
    public void runWhenSendAllowed(Runnable callback) {
        String uid = currentUserId();
        String partnerId = UserSession.getUserTokenGeneration();
        if (uid.isEmpty() || !uid.equals(UserSession.getAccount()) || partnerId == null || partnerId.isEmpty()) {
            mainHandler.post(() -> Toast.makeText(appContext, "账号正在连接，原文件和草稿已保留", Toast.LENGTH_SHORT).show());
            return;
        }
        if (pendingSends.incrementAndGet() > 10) {
            pendingSends.decrementAndGet();
            mainHandler.post(() -> Toast.makeText(appContext, "请求较多，原文件和草稿已保留", Toast.LENGTH_SHORT).show());
            return;
        }
        new RetryScheduler(SystemClock::elapsedRealtime, (delay, task) -> mainHandler.postDelayed(task, delay))
                .schedule(() -> uid.equals(currentUserId()) && uid.equals(UserSession.getAccount())
                        && partnerId.equals(UserSession.getUserTokenGeneration()), () -> {
                    Session current = session;
                    Capability cap = activeCapability();
                    if (current == null || !current.isValid() || cap == null || !current.scopeKey.equals(cap.scope)) {
                        return null;
                    }
                    return new RetryScheduler.RetryPlan(cap.imageAvailable, false);
                }, this::scheduleRefresh,
                () -> {
                    pendingSends.decrementAndGet();
                    callback.run();
                },
                reason -> {
                    pendingSends.decrementAndGet();
                    if (!"SESSION_CHANGED".equals(reason)) {
                        Toast.makeText(appContext, "图片审核开启或状态未确认，暂不支持发送群机器人图片；原文件和草稿已保留",
                                Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Returns the capability only while its expiry is in the future and at most REFRESH_SAFETY_MS
     * away. With expiry at now+30,000 it is returned; with expiry at now+60,000, or one already
     * past, it returns null.
     */
    private Capability activeCapability() {
        long now = System.currentTimeMillis();
        // Only a lease that is still valid and ends within the safety window is trusted.
        return now < capabilityExpiresAtMs && capabilityExpiresAtMs - now <= REFRESH_SAFETY_MS
                ? capability : null;
    }

    /**
     * Returns null until getInstance has created the instance, and never creates one itself.
     */
    public static ModerationSendQueue peekInstance() {
        return instance;
    }

    /**
     * Asks the bridge to complete the upload using the lease's assetId and uploadOperation. On
     * success the returned assetId must equal the record's, and only then is uploadCompleted
     * saved. An error backs off for 3 seconds. The finally block releases the in-flight key on
     * every path, including the mismatch exception.
     */
    private void completeUpload(Session current, StatusRules.LocalRecord source, BridgeChannel bridge) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("assetId", source.assetId);
        params.put("operationId", source.uploadOperation);
        bridge.request("complete", params, (result, error) -> runOrDrop(current, source.operationId, () -> {
            try {
                StatusRules.LocalRecord record = store.findEntry(current.scopeKey, source.operationId);
                if (!isLiveImage(current, record)) {
                    return;
                }
                if (error != null) {
                    retryAfterMs.put(source.operationId, System.currentTimeMillis() + 3_000L);
                    return;
                }
                if (!record.assetId.equals(result.get("assetId").getAsString())) {
                    // The exception skips setting uploadCompleted. submitTask's wrapper catches
                    // it, so the record is tried again on a later tick.
                    throw new SecurityException("Image completion mismatch");
                }
                record.uploadCompleted = true;
                store.updateEntry(record);
                persistRecord(record);
            } finally {
                inFlightKeys.remove(gateKey(current, source.operationId));
            }
        }));
    }

    /**
     * Reacts to one of the user's own outgoing rows (direction 1) with status 0 and a server
     * msgId. A matching moderated record that is not terminal and still at revision 0 is
     * cancelled. The hold window is cleared so the next tick queries at once.
     */
    public void onMessageStatusChanged(MessageDB messageDB) {
        if (messageDB == null || messageDB.getDirection() != 1
                || messageDB.getStatus() != 0 || messageDB.getMsgId() <= 0) {
            return;
        }
        Session current = session;
        if (current == null || !current.isValid() || !current.userId.equals(messageDB.getFrom())) {
            return;
        }
        // The message seq is converted to the cache key, because records is keyed by clientSeq
        // strings.
        String seq = Long.toString(messageDB.getSeq());
        submitTask(() -> {
            if (session != current || !current.isValid()) {
                return;
            }
            StatusRules.LocalRecord local = records.get(seq);
            if (local != null && !local.legacy && !StatusRules.isTerminal(local.state)) {
                StatusRules.LocalRecord latest = store.findEntry(current.scopeKey, local.operationId);
                if (latest != null && latest.revision == 0) {
                    latest.cancelRequested = true;
                    store.updateEntry(latest);
                    persistRecord(latest);
                    refreshOperationState(current, latest);
                }
                holdUntilMs = 0L;
            }
            // Capability refresh is forced at most once every 30 seconds from here.
            if (System.currentTimeMillis() >= pollAtMs) {
                pollAtMs = System.currentTimeMillis() + 30_000L;
                nextAttemptAtMs = 0L;
                scheduleRefresh();
            }
        });
    }

    /**
     * Replaces the display status of the user's own outgoing bean with the status derived from its
     * moderated record. It returns early when the cache is empty, and leaves legacy records and
     * records from other scopes unchanged.
     */
    public void applyStatusToBean(QueryMessageBean bean) {
        if (records.isEmpty()) {
            return;
        }
        Session current = session;
        if (current == null || !current.isValid() || bean == null
                || bean.getDirection() != 1 || !current.userId.equals(bean.getFrom())) {
            return;
        }
        StatusRules.LocalRecord record = records.get(Long.toString(bean.getSeq()));
        if (record != null && !record.legacy && current.scopeKey.equals(record.scope)) {
            bean.setStatus(StatusRules.deliveryStatus(record, System.currentTimeMillis()));
        }
    }

    /**
     * Returns false only when a fresh capability says images are unavailable. Every other path
     * returns true after queueing, failing through the callback, or waiting for a capability. With
     * a fresh capability the decision is made at once; otherwise RetryScheduler waits and then
     * acts on its result.
     */
    public boolean sendImage(int conversationType, String target, File originFile,
                             ImSendMessageHelper.Callback<Void> callback) {
        // This timestamp is taken at the call and passed through to createImageSend even when
        // queueing happens later, after the wait.
        long monotonicNow = System.currentTimeMillis();
        Session current = session;
        Capability cap = activeCapability();
        if (current != null && current.isValid() && cap != null && current.scopeKey.equals(cap.scope)) {
            if (!cap.imageAvailable) {
                return false;
            }
            if (cap.imageReady) {
                queueImage(current, conversationType, target, originFile, callback, monotonicNow);
            } else {
                failSend(callback, "图片服务暂不可用，请稍后重试");
            }
            return true;
        }
        String uid = currentUserId();
        String generation = UserSession.getUserTokenGeneration();
        if (uid.isEmpty() || !uid.equals(UserSession.getAccount()) || generation == null || generation.isEmpty()) {
            failSend(callback, "账号正在连接，请稍后重试");
            return true;
        }
        // At most 10 sends may wait for a capability at once. The increment is undone when the
        // limit is passed.
        if (pendingSends.incrementAndGet() > 10) {
            pendingSends.decrementAndGet();
            failSend(callback, "图片发送繁忙，请稍后重试");
            return true;
        }
        new RetryScheduler(SystemClock::elapsedRealtime, (delay, task) -> mainHandler.postDelayed(task, delay))
                .schedule(() -> uid.equals(currentUserId()) && uid.equals(UserSession.getAccount())
                        && generation.equals(UserSession.getUserTokenGeneration()), () -> {
                    Session latest = session;
                    Capability latestCap = activeCapability();
                    if (latest == null || !latest.isValid() || latestCap == null
                            || !latest.scopeKey.equals(latestCap.scope)) {
                        return null;
                    }
                    return new RetryScheduler.RetryPlan(latestCap.imageAvailable, latestCap.imageReady);
                }, this::scheduleRefresh,
                reason -> {
                    pendingSends.decrementAndGet();
                    if ("SESSION_CHANGED".equals(reason)) {
                        return;
                    }
                    String message;
                    // LEGACY sends a plain image message through ImSendMessageHelper when
                    // ManagementMessageSender allows content type 3. MANAGED queues the image for
                    // moderation. Any other reason fails the callback.
                    if ("LEGACY".equals(reason)) {
                        if (ManagementMessageSender.canSendType(appContext, conversationType, target, 3)) {
                            ImSendMessageHelper.getInstance().sendImageMessage(appContext, conversationType,
                                    target, originFile, callback);
                            return;
                        }
                        message = "当前不能发言，原文件已保留";
                    } else {
                        if ("MANAGED".equals(reason)) {
                            Session latest = session;
                            if (latest != null && latest.isValid()) {
                                queueImage(latest, conversationType, target, originFile,
                                        callback, monotonicNow);
                            }
                            return;
                        }
                        message = "图片服务暂不可用，请稍后重试";
                    }
                    failSend(callback, message);
                });
        return true;
    }

    /**
     * Queues a private image (3) or sticker (13) for moderated sending once a capability allows
     * it. There is no callback, so failures are shown as toasts. Only the MANAGED outcome queues,
     * and only when sending that content type is allowed for the target.
     */
    public void sendMedia(int conversationType, String target, File originFile, int contentType,
            long expiresAtMs) {
        // Any other content type is a programming error and throws before any state changes.
        if (contentType != 3 && contentType != 13) {
            throw new IllegalArgumentException("Private media required");
        }
        String uid = currentUserId();
        String generation = UserSession.getUserTokenGeneration();
        if (uid.isEmpty() || !uid.equals(UserSession.getAccount()) || generation == null || generation.isEmpty()) {
            failSend(null, "账号正在连接，请稍后重试");
            return;
        }
        if (pendingSends.incrementAndGet() > 10) {
            pendingSends.decrementAndGet();
            failSend(null, "发送较多，请稍后重试");
            return;
        }
        new RetryScheduler(SystemClock::elapsedRealtime, (delay, task) -> mainHandler.postDelayed(task, delay))
                .schedule(() -> uid.equals(currentUserId()) && uid.equals(UserSession.getAccount())
                        && generation.equals(UserSession.getUserTokenGeneration()), () -> {
                    Session current = session;
                    Capability cap = activeCapability();
                    if (current == null || !current.isValid() || cap == null
                            || !current.scopeKey.equals(cap.scope)) {
                        return null;
                    }
                    // Stickers are judged by the sticker flags and images by the image flags of
                    // the same capability.
                    return new RetryScheduler.RetryPlan(
                            contentType == 13 ? cap.stickerAvailable : cap.imageAvailable,
                            contentType == 13 ? cap.stickerReady : cap.imageReady);
                }, this::scheduleRefresh,
                reason -> {
                    pendingSends.decrementAndGet();
                    if ("SESSION_CHANGED".equals(reason)) {
                        return;
                    }
                    if (!"MANAGED".equals(reason)) {
                        failSend(null, "图片服务暂不可用，请稍后重试");
                        return;
                    }
                    Session current = session;
                    if (current != null && current.isValid()
                            && ManagementMessageSender.canSendType(appContext, conversationType, target, contentType)) {
                        queueImageTyped(current, conversationType, target, originFile, null, expiresAtMs, contentType);
                    }
                });
    }

    /**
     * Sticker-style action without a package; sendGated receives a null packageId and version 0.
     */
    public void sendGatedAction(int conversationType, String target, String sourceHash,
            Runnable privateSave) {
        sendGated(conversationType, target, sourceHash, privateSave, null, 0);
    }

    public void sendGatedActionTyped(int conversationType, String target, String packageId,
            int packageVersion, String sourceHash, Runnable privateSave) {
        sendGated(conversationType, target, sourceHash, privateSave, packageId, packageVersion);
    }

    /**
     * Waits for the sticker capability and then acts on the outcome. LEGACY runs privateSave when
     * stickers are allowed for the target. MANAGED first adds the source to the user's favorites
     * and then sends the returned sticker id through sendSticker. Any other outcome shows a toast.
     */
    private void sendGated(int conversationType, String target, String sourceHash,
            Runnable privateSave, String packageId, int packageVersion) {
        String uid = currentUserId();
        String generation = UserSession.getUserTokenGeneration();
        // Unlike the other entry points, this early check does not compare uid with
        // UserSession.getAccount(). The predicate passed to schedule does compare them.
        if (uid.isEmpty() || generation == null || generation.isEmpty()) {
            failSend(null, "账号正在连接，请稍后重试");
            return;
        }
        if (pendingSends.incrementAndGet() > 10) {
            pendingSends.decrementAndGet();
            failSend(null, "发送较多，请稍后重试");
            return;
        }
        new RetryScheduler(SystemClock::elapsedRealtime, (delay, task) -> mainHandler.postDelayed(task, delay))
                .schedule(() -> uid.equals(currentUserId()) && uid.equals(UserSession.getAccount())
                        && generation.equals(UserSession.getUserTokenGeneration()), () -> {
                    Session current = session;
                    Capability cap = activeCapability();
                    if (current == null || !current.isValid() || cap == null
                            || !current.scopeKey.equals(cap.scope)) {
                        return null;
                    }
                    return new RetryScheduler.RetryPlan(cap.stickerAvailable, cap.stickerReady);
                }, this::scheduleRefresh,
                reason -> {
                    pendingSends.decrementAndGet();
                    if ("SESSION_CHANGED".equals(reason)) {
                        return;
                    }
                    if ("LEGACY".equals(reason)) {
                        if (ManagementMessageSender.canSendType(appContext, conversationType, target, 13)) {
                            privateSave.run();
                        }
                        return;
                    }
                    if (!"MANAGED".equals(reason)) {
                        failSend(null, "表情服务暂不可用，请稍后重试");
                        return;
                    }
                    Session current = session;
                    if (current == null || !current.isValid()) {
                        return;
                    }
                    // The favorites callback checks again that the same session is current,
                    // because adding a favorite is asynchronous.
                    FavoriteManager.ResultCallback callback = (stickerId, error) -> {
                        if (session != current || !current.isValid()) {
                            return;
                        }
                        if (error != null) {
                            failSend(null, error);
                            return;
                        }
                        if (ManagementMessageSender.canSendType(appContext, conversationType, target, 13)) {
                            sendSticker(conversationType, target, stickerId);
                        }
                    };
                    // A null packageId adds a single emoticon; otherwise the named package and
                    // version are added.
                    if (packageId == null) {
                        FavoriteManager.addEmoticon(appContext, sourceHash, callback);
                    } else {
                        FavoriteManager.addEmoticonPack(appContext, packageId, packageVersion,
                                sourceHash, callback);
                    }
                });
    }

    /**
     * Sends a favorite sticker through moderation after its own capability wait. The record is
     * built, inserted, cached, shown as a chat row and dispatched, all in one worker task. The id
     * must pass PrivateSticker.isPrivateSticker, otherwise this throws.
     */
    public void sendSticker(int conversationType, String target, String stickerId) {
        if (!PrivateSticker.isPrivateSticker(stickerId)) {
            throw new IllegalArgumentException("Private sticker selection required");
        }
        // The creation time is taken at the call, before the capability wait.
        long created = System.currentTimeMillis();
        String uid = currentUserId();
        String generation = UserSession.getUserTokenGeneration();
        if (uid.isEmpty() || !uid.equals(UserSession.getAccount()) || generation == null || generation.isEmpty()) {
            failSend(null, "账号正在连接，请稍后重试");
            return;
        }
        if (pendingSends.incrementAndGet() > 10) {
            pendingSends.decrementAndGet();
            failSend(null, "发送较多，请稍后重试");
            return;
        }
        new RetryScheduler(SystemClock::elapsedRealtime, (delay, task) -> mainHandler.postDelayed(task, delay))
                .schedule(() -> uid.equals(currentUserId()) && uid.equals(UserSession.getAccount())
                        && generation.equals(UserSession.getUserTokenGeneration()), () -> {
                    Session current = session;
                    Capability cap = activeCapability();
                    if (current == null || !current.isValid() || cap == null
                            || !current.scopeKey.equals(cap.scope)) {
                        return null;
                    }
                    return new RetryScheduler.RetryPlan(cap.stickerAvailable, cap.stickerReady);
                }, this::scheduleRefresh,
                reason -> {
                    pendingSends.decrementAndGet();
                    if ("SESSION_CHANGED".equals(reason)) {
                        return;
                    }
                    if (!"MANAGED".equals(reason)) {
                        failSend(null, "表情服务暂不可用，请稍后重试");
                        return;
                    }
                    if (!ManagementMessageSender.canSendType(appContext, conversationType, target, 13)) {
                        return;
                    }
                    // Inside the worker the session must still belong to the same user and token
                    // generation that were captured before the wait; otherwise the send is
                    // dropped.
                    if (!submitTask(() -> {
                        ensureSession();
                        Session current = session;
                        if (current == null || !current.isValid()
                                || !uid.equals(current.userId) || !generation.equals(current.partnerId)) {
                            return;
                        }
                        try {
                            // The Snowflake id becomes the record's clientSeq, which is also the
                            // seq of its chat row and the key into records.
                            long clientSeq = SnowflakeIdWorker.getInstance().generateId();
                            StatusRules.LocalRecord record = PrivateSticker.createStickerMessage(
                                    UUID.randomUUID().toString(), uid, current.scopeKey, current.scopeKey,
                                    clientSeq, conversationType, target, stickerId, created);
                            store.insertEntry(record);
                            persistRecord(record);
                            syncMessageRow(current, record, true);
                            dispatchTransport(current, record);
                        } catch (RuntimeException ex) {
                            failSend(null, "表情未发送，请重新打开收藏后重试");
                        }
                    })) {
                        failSend(null, "发送较多，请稍后重试");
                    }
                });
    }

    /**
     * Queues a plain image with content type 3.
     */
    private void queueImage(Session current, int conversationType, String target, File originFile,
                            ImSendMessageHelper.Callback<Void> callback, long monotonicNow) {
        queueImageTyped(current, conversationType, target, originFile, callback, monotonicNow, 3);
    }

    /**
     * Reads image metadata on a background thread, then builds the record on the worker. Any
     * failure before the journal insert removes the imported copy of the file through
     * clearTransaction. The callback receives onSuccess once the chat row has been written, and
     * the upload then starts at once.
     */
    private void queueImageTyped(Session current, int conversationType, String target, File originFile,
                                 ImSendMessageHelper.Callback<Void> callback, long monotonicNow,
                                 int contentType) {
        String operationId = UUID.randomUUID().toString();
        // Removes the imported copy of the source file.
        Runnable clearTransaction = () -> {
            Context context = appContext;
            StickerImporter.deleteImport(context, StickerImporter.toImportedPath(context, originFile));
        };
        try {
            PrivateImageUploader.runInBackground(() -> {
                try {
                    ImageInfo info = ImageInfo.fromFile(originFile);
                    // The session is checked again after the file has been read, because reading
                    // may take time.
                    if (!current.isValid()) {
                        clearTransaction.run();
                        return;
                    }
                    if (!submitTask(() -> {
                        if (session != current || !current.isValid()) {
                            clearTransaction.run();
                            return;
                        }
                        boolean inserted = false;
                        try {
                            long clientSeq = SnowflakeIdWorker.getInstance().generateId();
                            // The record starts with a placeholder remote id built from
                            // operationId, plus the digest, size and MIME type read from the file.
                            // That digest is what uploadImage later compares against.
                            StatusRules.LocalRecord record = ImageMessages.createImageSend(operationId, current.userId,
                                    current.scopeKey, current.scopeKey, clientSeq, conversationType, target,
                                    "pending_" + operationId, info.digest, info.width, info.height,
                                    info.mimeType, originFile.getAbsolutePath(), monotonicNow);
                            if (contentType == 13) {
                                PrivateSticker.markAsSticker(record);
                            }
                            // After insertion, the imported copy belongs to the record.
                            // persistRecord deletes it once the record is hidden or terminal.
                            record.importedStickerPath = StickerImporter.toImportedPath(appContext, originFile);
                            store.insertEntry(record);
                            inserted = true;
                            persistRecord(record);
                            syncMessageRow(current, record, true);
                            if (callback != null) {
                                mainHandler.post(() -> {
                                    if (current.isValid()) {
                                        callback.onSuccess(null);
                                    }
                                });
                            }
                            uploadImage(current, record);
                        } catch (RuntimeException ex) {
                            // A failure after the insert leaves the imported file alone, because
                            // the journal record still refers to it.
                            if (!inserted) {
                                clearTransaction.run();
                            }
                            failSend(callback, "图片未发送，请稍后重试");
                        }
                    })) {
                        clearTransaction.run();
                        failSend(callback, "发送繁忙，请稍后重试");
                    }
                } catch (Exception ex) {
                    clearTransaction.run();
                    failSend(callback, "图片格式、大小或文件状态不符合要求");
                }
            });
        } catch (RejectedExecutionException ex) {
            clearTransaction.run();
            failSend(callback, "正在处理多张图片，请稍后重试");
        }
    }

    /**
     * Runs task on the worker. If the queue is full, the operation's in-flight key is released so
     * a later tick can start the upload again.
     */
    private void runOrDrop(Session current, String operationId, Runnable task) {
        if (!submitTask(task)) {
            inFlightKeys.remove(gateKey(current, operationId));
        }
    }

    /**
     * Updates the in-memory cache after a journal write. It drops the tracker's pending entry for
     * the record, deletes the imported file once the record is hidden or terminal, and stores the
     * record under its clientSeq.
     */
    private void persistRecord(StatusRules.LocalRecord record) {
        Session current = session;
        if (current != null) {
            current.recordStore.forget(record);
        }
        if (record.importedStickerPath != null) {
            if (record.hidden || StatusRules.isTerminal(record.state)) {
                StickerImporter.deleteImport(appContext, record.importedStickerPath);
            }
        }
        records.put(record.clientSeq, record);
        // Evict the oldest terminal or legacy records beyond the cache limit.
        while (records.size() > 1_000) {
            StatusRules.LocalRecord oldest = null;
            for (StatusRules.LocalRecord candidate : records.values()) {
                if ((StatusRules.isTerminal(candidate.state) || candidate.legacy)
                        && (oldest == null || candidate.createdAtMs < oldest.createdAtMs)) {
                    oldest = candidate;
                }
            }
            if (oldest == null) {
                break;
            }
            records.remove(oldest.clientSeq);
            queuedAtMs.remove(oldest.operationId);
        }
    }

    /**
     * Iterates a copy of the cache, because applyCapability writes back into records through
     * persistRecord.
     */
    private void reconcileCapability(Session current, Capability cap) {
        List<StatusRules.LocalRecord> pending = new ArrayList<>(records.values());
        for (StatusRules.LocalRecord tracked : pending) {
            if (!tracked.awaitingCapability || StatusRules.isTerminal(tracked.state)) {
                continue;
            }
            StatusRules.LocalRecord record = store.findEntry(current.scopeKey, tracked.operationId);
            if (record != null) {
                applyCapability(current, record, cap);
            }
        }
    }

    /**
     * Decides a waiting record against a capability. Expiry, or legacyMode without managed, fails
     * it. legacyMode false turns it into a legacy record sent directly without moderation fields.
     * Otherwise text (1) and share (17) content is sanitized and the record goes through moderated
     * dispatch.
     */
    private void applyCapability(Session current, StatusRules.LocalRecord record, Capability cap) {
        if (!current.isValid() || record.hidden || cancelledOperationIds.contains(record.operationId)
                || record.cancelRequested || StatusRules.isTerminal(record.state)) {
            return;
        }
        // The flag is cleared first, so dispatchQueue stops treating the record as waiting
        // whichever branch follows.
        record.awaitingCapability = false;
        if (System.currentTimeMillis() >= record.expiresAtMs || (cap.legacyMode && !cap.managed)) {
            record.state = "FAILED";
            record.reasonCode = "SEND_TEMPORARILY_UNAVAILABLE";
            store.updateEntry(record);
            persistRecord(record);
            syncMessageRow(current, record, false);
            return;
        }
        if (!cap.legacyMode) {
            record.legacy = true;
            record.transportDispatched = true;
            store.updateEntry(record);
            persistRecord(record);
            // The stripped payload is sent and payloadJson is left as it was. transportDispatched
            // is set before the send is attempted.
            sendPayload(current, record, MessagePayloads.stripModerationFields(record));
            return;
        }
        try {
            if (record.contentType == 1 || record.contentType == 17) {
                MessagePayloads.sanitizePayloadContent(record);
            }
        } catch (RuntimeException ex) {
            record.state = "FAILED";
            record.reasonCode = "SEND_CONTENT_UNSUPPORTED";
            store.updateEntry(record);
            persistRecord(record);
            syncMessageRow(current, record, false);
            return;
        }
        store.updateEntry(record);
        persistRecord(record);
        syncMessageRow(current, record, false);
        dispatchTransport(current, record);
    }

    /**
     * Publishes the payload through ChatManager. A synchronous exception or an asynchronous
     * failure clears the hold window and fails the record with failLegacyTransport, which ignores
     * non-legacy records. The conversion to MqttMessage happens before the validity check.
     */
    private void sendPayload(Session current, StatusRules.LocalRecord record, String payloadJson) {
        MqttMessage message = MessagePayloads.toMqttMessage(payloadJson);
        try {
            if (!current.isValid() || cancelledOperationIds.contains(record.operationId)) {
                return;
            }
            ChatManager.Instance().sendMessage(ImSendMessageHelper.SEND_TOPIC, message, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken token) {
                }

                @Override
                public void onFailure(IMqttToken token, Throwable exception) {
                    // The MQTT failure callback arrives on another thread, so it is moved onto the
                    // worker and checked against the current session.
                    submitTask(() -> {
                        if (session == current && current.isValid()) {
                            holdUntilMs = 0L;
                            failLegacyTransport(current, record);
                        }
                    });
                }
            });
        } catch (RuntimeException ex) {
            holdUntilMs = 0L;
            failLegacyTransport(current, record);
        }
    }

    /**
     * Sends one state query for operationIds while holding stateGate. Each remote status returned
     * is applied to the journal, the cache and the chat row. Operations the server does not know
     * are resent, and cancelled or expired operations get a cancel request. force skips the
     * 1-second hold; an error sets a 5-second hold.
     */
    private void fetchModerationStates(Session current, List<String> operationIds, boolean force) {
        Object stateToken = stateGate.acquire();
        if (stateToken == null) {
            return;
        }
        // Pending hint times are drained before the request and traced twice: once when queued,
        // and again only after a successful response.
        Map<String, Long> trustedHints = current.recordStore.drainPendingTimes(operationIds);
        for (long hintAtMs : trustedHints.values()) {
            PerformanceLog.recordTrace("moderation.hint.queue", hintAtMs, 1);
        }
        long stateStartedAtMs = PerformanceLog.now();
        if (!force) {
            holdUntilMs = System.currentTimeMillis() + 1_000L;
        }
        // The callback runs on the worker, and only while stateGate still holds this token and the
        // same session is valid.
        current.client.queryStates(operationIds, (result, error) -> stateGate.runIfCurrent(stateToken,
                this::submitTask, () -> session == current && current.isValid(), () -> {
                    try {
                        PerformanceLog.recordTrace("moderation.state.request", stateStartedAtMs,
                                error == null ? operationIds.size() : 0);
                        if (error != null) {
                            holdUntilMs = System.currentTimeMillis() + 5_000L;
                            return;
                        }
                        for (long hintAtMs : trustedHints.values()) {
                            PerformanceLog.recordTrace("moderation.hint.trusted_state", hintAtMs, 1);
                        }
                        JsonObject operations = result.getAsJsonObject("operations");
                        for (String operationId : operationIds) {
                        // Each record is read fresh from the journal, because the cached copy may
                        // be older than this response.
                        StatusRules.LocalRecord record = store.findEntry(current.scopeKey, operationId);
                        if (record == null) {
                            continue;
                        }
                        JsonElement item = operations == null ? null : operations.get(operationId);
                        if (item != null && item.isJsonObject()) {
                            StatusRules.RemoteStatus status = gson.fromJson(item, StatusRules.RemoteStatus.class);
                            long reconcileStartedAtMs = PerformanceLog.now();
                            boolean changed = StatusRules.applyRemote(record, current.scopeKey, status);
                            if (changed) {
                                store.updateEntry(record);
                                persistRecord(record);
                                // For records that reach PUBLISHED, the trace records 1 when the
                                // chat row was synced and 0 when it was not.
                                boolean reconciledRow = syncMessageRow(current, record, false);
                                if ("PUBLISHED".equals(record.state)) {
                                    PerformanceLog.recordTrace("moderation.published.reconcile",
                                            reconcileStartedAtMs, reconciledRow ? 1 : 0);
                                }
                            }
                        }
                        // Unknown to the server: resend, up to three attempts spaced at least 3s apart.
                        if (item == null && record.revision == 0 && !record.cancelRequested
                                && !record.hidden && record.transportAttempts < 3 && System.currentTimeMillis() < record.expiresAtMs
                                && System.currentTimeMillis() - record.lastTransportAtMs >= 3_000L) {
                            // The server has never seen this operation. With revision 0 and fewer
                            // than 3 attempts, it is sent again. For example, attempts=1 with the
                            // last send 4 seconds ago triggers a resend, while attempts=3 never
                            // does. The flag is cleared and saved before dispatchTransport sets it
                            // again.
                            record.transportDispatched = false;
                            store.updateEntry(record);
                            dispatchTransport(current, record);
                        }
                        // A record that is cancelled or expired but not terminal gets a
                        // server-side cancel. PUBLISHING is left alone so a publication in
                        // progress is not interrupted.
                        if (!StatusRules.isTerminal(record.state)
                                && !"PUBLISHING".equals(record.state)
                                && (record.cancelRequested || System.currentTimeMillis() >= record.expiresAtMs)) {
                            record.cancelRequested = true;
                            store.updateEntry(record);
                            persistRecord(record);
                            refreshOperationState(current, record);
                        }
                        }
                    } finally {
                        // Runs whether or not the response was handled, so a confirmed record is
                        // never left waiting for the next tick.
                        dispatchUnresolved(current);
                    }
                }));
    }

    /**
     * Hides the record whose clientSeq equals seq. hideOperation ignores a null session or an
     * unknown seq.
     */
    public void refreshBySeq(long seq) {
        hideOperation(session, records.get(Long.toString(seq)));
    }

    /**
     * Hides pending operations in a conversation that has been read. Only conversationType 0
     * records for the same target are hidden, and only when uid and accountId match the current
     * session.
     */
    public void onConversationRead(String uid, String accountId, String target,
                                   Collection<Long> seqs) {
        Session current = session;
        if (current == null || !current.userId.equals(uid) || !Objects.equals(current.accountId, accountId)
                || !current.isValid()) {
            return;
        }
        for (long seq : seqs) {
            StatusRules.LocalRecord source = records.get(Long.toString(seq));
            if (source == null || source.conversationType != 0 || !Objects.equals(target, source.target)) {
                continue;
            }
            hideOperation(current, source);
        }
    }

    /**
     * Cancels and hides every non-terminal record for target. The ids are added to
     * cancelledOperationIds at once on the caller's thread, so callbacks already in flight stop.
     * The journal updates then run in one SQLite transaction on the worker. Cancel requests for
     * non-legacy records are sent only after that transaction ends.
     */
    public void cancelForTarget(String target) {
        Session current = session;
        if (current == null || !current.isValid()) {
            return;
        }
        List<String> operationIds = new ArrayList<>();
        for (StatusRules.LocalRecord candidate : records.values()) {
            if (!target.equals(candidate.target) || StatusRules.isTerminal(candidate.state)) {
                continue;
            }
            cancelledOperationIds.add(candidate.operationId);
            operationIds.add(candidate.operationId);
        }
        if (operationIds.isEmpty()) {
            return;
        }
        submitTask(() -> {
            if (session != current || !current.isValid()) {
                return;
            }
            List<StatusRules.LocalRecord> updated = new ArrayList<>();
            SQLiteDatabase db = store.getWritableDatabase();
            db.beginTransaction();
            try {
                for (String operationId : operationIds) {
                    StatusRules.LocalRecord record = store.findEntry(current.scopeKey, operationId);
                    if (record == null) {
                        continue;
                    }
                    record.cancelRequested = true;
                    record.hidden = true;
                    store.updateEntry(record);
                    persistRecord(record);
                    updated.add(record);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            for (StatusRules.LocalRecord record : updated) {
                if (!record.legacy) {
                    refreshOperationState(current, record);
                }
            }
        });
    }

    /**
     * Filters an incoming outgoing message against the cache. Returns true for messages that are
     * not tracked here, and false when the record is hidden, cancelled or does not match its
     * published form. For moderated records it tracks a snapshot of the row; for legacy records it
     * applies a server confirmation in the background.
     */
    public boolean onMessageReceived(MessageDB messageDB) {
        if (records.isEmpty() || messageDB == null || messageDB.getDirection() != 1) {
            return true;
        }
        Session current = session;
        if (current == null || !current.isValid()) {
            return true;
        }
        StatusRules.LocalRecord record = records.get(Long.toString(messageDB.getSeq()));
        if (record == null || !current.scopeKey.equals(record.scope) || !record.sender.equals(messageDB.getFrom())) {
            return true;
        }
        if (record.hidden || cancelledOperationIds.contains(record.operationId)
                || !MessageMappers.matchesPublished(record, messageDB)) {
            return false;
        }
        MessageMappers.applyLocalPath(messageDB, record);
        if (!record.legacy && running) {
            PendingSendTracker.PendingEntry snapshot = new PendingSendTracker.PendingEntry(
                    messageDB.getSeq(), messageDB.getFrom(), messageDB.getUid(), messageDB.getTarget(),
                    messageDB.getType(), messageDB.getContent_type(), messageDB.getDirection(),
                    messageDB.getStatus(), messageDB.getMsgId(), messageDB.getMid(),
                    messageDB.getSendTime(), PerformanceLog.now());
            // track returns true when the snapshot makes the record ready for a state check, which
            // is then started on the worker without waiting for the tick.
            if (current.recordStore.track(record, snapshot)) {
                submitTask(() -> {
                    if (session == current && current.isValid()) {
                        dispatchUnresolved(current);
                    }
                });
            }
        }
        // A legacy record is confirmed once its row has status 1, a server msgId and the session's
        // uid. The values are copied out of messageDB before the worker task runs.
        if (record.legacy && messageDB.getStatus() == 1
                && messageDB.getMsgId() > 0 && current.userId.equals(messageDB.getUid())) {
            long localSeq = messageDB.getSeq();
            long msgId = messageDB.getMsgId();
            long mid = messageDB.getMid();
            long sendTime = messageDB.getSendTime();
            String remoteId = messageDB.getFrom();
            submitTask(() -> {
                if (session != current || !current.isValid() || cancelledOperationIds.contains(record.operationId)) {
                    return;
                }
                StatusRules.LocalRecord latest = store.findEntry(current.scopeKey, record.operationId);
                if (StatusRules.markLegacyPublished(latest, current.scopeKey, localSeq, remoteId, msgId, mid, sendTime)) {
                    store.updateEntry(latest);
                    persistRecord(latest);
                    syncMessageRow(current, latest, false);
                }
            });
        }
        return true;
    }

    /**
     * Returns true only for a cached moderated record that is not terminal. In that case a toast
     * is shown and an immediate dispatch pass is queued.
     */
    public boolean confirmSendResult(QueryMessageBean item) {
        Session current = session;
        if (current == null || !current.isValid() || item == null) {
            return false;
        }
        StatusRules.LocalRecord record = records.get(Long.toString(item.getSeq()));
        if (record == null) {
            return false;
        }
        if (record.legacy || StatusRules.isTerminal(record.state)) {
            return false;
        }
        mainHandler.post(() -> Toast.makeText(appContext, "正在确认发送结果，请稍后重试", Toast.LENGTH_SHORT).show());
        submitTask(() -> dispatchQueue());
        return true;
    }

    /**
     * True only when the record for this seq belongs to the current scope and is in state
     * REJECTED.
     */
    public boolean isRejected(QueryMessageBean item) {
        Session current = session;
        if (current == null || !current.isValid() || item == null) {
            return false;
        }
        StatusRules.LocalRecord record = records.get(Long.toString(item.getSeq()));
        return record != null && current.scopeKey.equals(record.scope)
                && "REJECTED".equals(record.state);
    }

    public boolean sendText(int conversationType, String target, String text, List<String> mentionIds,
                            boolean mentionAll) {
        return sendTyped(conversationType, target, text, 1, mentionIds, mentionAll);
    }

    /**
     * Shares use content type 17, and a null content becomes an empty JSON object.
     */
    public boolean sendJson(int conversationType, String target, JsonObject content, List<String> mentionIds,
                            boolean mentionAll) {
        return sendTyped(conversationType, target,
                content == null ? "{}" : content.toString(), 17,
                mentionIds, mentionAll);
    }

    /**
     * Builds a text or share record on the worker and marks it as waiting for a capability. A
     * fresh capability decides it at once; otherwise reconcileCapability or the expiry check in
     * dispatchQueue decides it later. The refresh is started before queueing so a capability can
     * arrive in time. Always returns true, and failures are shown as toasts.
     */
    private boolean sendTyped(int conversationType, String target, String contentText, int contentType,
                              List<String> mentionIds, boolean mentionAll) {
        String uid = currentUserId();
        String accountId = UserSession.getImTokenRaw();
        // This path checks the IM token rather than the token generation, and the worker task
        // checks the session's accountId again.
        if (uid.isEmpty() || !uid.equals(UserSession.getAccount()) || accountId == null || accountId.isEmpty()) {
            mainHandler.post(() -> Toast.makeText(appContext, "账号正在连接，请稍后再试", Toast.LENGTH_SHORT).show());
            return true;
        }
        // The mention list is copied, so later changes made by the caller do not reach the queued
        // record.
        List<String> mentions = mentionIds == null
                ? Collections.emptyList() : new ArrayList<>(mentionIds);
        scheduleRefresh();
        if (!submitTask(() -> {
            ensureSession();
            Session current = session;
            if (current == null || !current.isValid() || !uid.equals(current.userId)
                    || !accountId.equals(current.accountId)) {
                return;
            }
            long created = System.currentTimeMillis();
            long clientSeq = SnowflakeIdWorker.getInstance().generateId();
            StatusRules.LocalRecord record;
            try {
                record = contentType == 17
                        ? MessagePayloads.buildShare(UUID.randomUUID().toString(), current.userId, current.scopeKey,
                        current.scopeKey, clientSeq, conversationType, target,
                        new JsonParser().parse(contentText).getAsJsonObject(), mentions, mentionAll, created)
                        : MessagePayloads.createTextMessage(UUID.randomUUID().toString(), current.userId, current.scopeKey,
                        current.scopeKey, clientSeq, conversationType, target, contentText, mentions, mentionAll, created);
            } catch (RuntimeException ex) {
                mainHandler.post(() -> Toast.makeText(appContext, "消息格式不支持，请修改后重试", Toast.LENGTH_SHORT).show());
                return;
            }
            try {
                record.awaitingCapability = true;
                store.insertEntry(record);
                persistRecord(record);
                syncMessageRow(current, record, true);
                Capability cap = activeCapability();
                if (cap != null && current.scopeKey.equals(cap.scope)) {
                    applyCapability(current, record, cap);
                }
            } catch (RuntimeException ex) {
                // When insertion or the capability step throws, the record is marked FAILED and
                // written to the chat row with missingPayload true.
                record.state = "FAILED";
                record.reasonCode = "LOCAL_SEND_UNAVAILABLE";
                syncMessageRow(current, record, true);
                mainHandler.post(() -> Toast.makeText(appContext, "消息未发送，请稍后重试", Toast.LENGTH_SHORT).show());
            }
        })) {
            mainHandler.post(() -> Toast.makeText(appContext, "发送繁忙，请稍后重试", Toast.LENGTH_SHORT).show());
        }
        return true;
    }

    /**
     * Mirrors a record into the user's chat message table, inside one transaction on the database
     * named after the user id. With missingPayload true a missing row is created from the record;
     * otherwise a missing row returns false. The row is written only when a visible field changes.
     * Returns true when the row exists or was created.
     */
    private boolean syncMessageRow(Session current, StatusRules.LocalRecord record, boolean missingPayload) {
        if (!current.isValid() || record.hidden || cancelledOperationIds.contains(record.operationId)) {
            return false;
        }
        ImDataBase db = ImDbConnections.openDatabase(appContext);
        // A database opened for another user has a different name, and the sync is skipped.
        if (db == null || !(current.userId + "_db").equals(db.getOpenHelper().getDatabaseName())) {
            return false;
        }
        return db.runInTransaction(() -> {
            if (!current.isValid()) {
                return false;
            }
            MessageDB messageDB = null;
            try (Cursor cursor = db.query("SELECT * FROM message WHERE seq=? AND uid=?",
                    new Object[]{Long.parseLong(record.clientSeq), record.sender})) {
                if (cursor.moveToFirst()) {
                    messageDB = readMessage(cursor);
                }
            }
            String previousUi = messageDB == null ? null : messageDB.getContent();
            boolean missing = messageDB == null;
            int previousStatus = messageDB == null ? -1 : messageDB.getStatus();
            long previousMid = messageDB == null ? 0L : messageDB.getMid();
            long previousMsgId = messageDB == null ? 0L : messageDB.getMsgId();
            long previousSendTime = messageDB == null ? 0L : messageDB.getSendTime();
            if (messageDB == null) {
                if (!missingPayload || record.payloadJson == null) {
                    return false;
                }
                messageDB = MessageMappers.toMessageDB(record);
            } else if (record.legacy && messageDB.getStatus() == 1 && messageDB.getMsgId() > 0) {
                return true;
            }
            MessageMappers.applyServerState(messageDB, record, System.currentTimeMillis());
            // Validity is checked again after mapping, in case the session changed or the
            // operation was cancelled while the row was being read.
            if (!current.isValid() || cancelledOperationIds.contains(record.operationId)) {
                return false;
            }
            // Only write the row when something visible changed.
            if (missing || !Objects.equals(previousUi, messageDB.getContent())
                    || previousStatus != messageDB.getStatus() || previousMid != messageDB.getMid()
                    || previousMsgId != messageDB.getMsgId() || previousSendTime != messageDB.getSendTime()) {
                // Comparing content, status, mid, msgId and sendTime avoids rewriting an unchanged
                // row and notifying observers of the table for nothing.
                db.imDAO().InsertMessage(messageDB);
            }
            return true;
        });
    }

    /**
     * Removing the tick first keeps only one tick chain alive even when this is called twice with
     * true. Starting also forces a capability refresh.
     */
    public void setRunning(boolean running) {
        this.running = running;
        mainHandler.removeCallbacks(tickTask);
        if (running) {
            scheduleRefresh();
            mainHandler.post(tickTask);
        }
    }

    /**
     * Moves expired legacy records that are not hidden to their expired state. Each record is read
     * fresh from the journal, and nothing is written when expireLegacy reports no change.
     */
    private void expireLegacyRecords(Session current) {
        for (StatusRules.LocalRecord candidate : records.values()) {
            if (!candidate.legacy || StatusRules.isTerminal(candidate.state) || candidate.hidden || System.currentTimeMillis() < candidate.expiresAtMs) {
                continue;
            }
            StatusRules.LocalRecord record = store.findEntry(current.scopeKey, candidate.operationId);
            if (StatusRules.expireLegacy(record, System.currentTimeMillis())) {
                store.updateEntry(record);
                persistRecord(record);
                syncMessageRow(current, record, false);
            }
        }
    }

    /**
     * Cancels and hides one non-terminal record owned by the current user and scope. The id is
     * added to cancelledOperationIds on the caller's thread; the journal update and the server
     * cancel for non-legacy records follow on the worker.
     */
    private void hideOperation(Session current, StatusRules.LocalRecord source) {
        if (current == null || session != current || !current.isValid() || source == null
                || !current.scopeKey.equals(source.scope) || !current.userId.equals(source.sender)
                || StatusRules.isTerminal(source.state)) {
            return;
        }
        cancelledOperationIds.add(source.operationId);
        submitTask(() -> {
            if (session != current || !current.isValid()) {
                return;
            }
            StatusRules.LocalRecord updated = store.findEntry(current.scopeKey, source.operationId);
            if (updated == null) {
                return;
            }
            updated.cancelRequested = true;
            updated.hidden = true;
            store.updateEntry(updated);
            persistRecord(updated);
            if (!updated.legacy) {
                refreshOperationState(current, updated);
            }
        });
    }

    /**
     * Always releases the in-flight key. The 3-second backoff is stored only when the session is
     * still current, because a reset would have cleared it anyway.
     */
    private void markRetryLater(Session current, String operationId) {
        inFlightKeys.remove(gateKey(current, operationId));
        if (session != current || !current.isValid()) {
            return;
        }
        retryAfterMs.put(operationId, System.currentTimeMillis() + 3_000L);
    }

    /**
     * Prefixing the session id keeps keys from different sessions apart. For example, the same
     * operation id yields different keys after a reset.
     */
    private static String gateKey(Session current, String operationId) {
        return current.sessionId + ':' + operationId;
    }

    /**
     * Reports to the callback with code IMAGE_SEND_UNAVAILABLE when there is one, and otherwise
     * shows message as a short toast. Both run on the main thread.
     */
    private void failSend(ImSendMessageHelper.Callback<Void> callback, String message) {
        mainHandler.post(() -> {
            if (callback != null) {
                callback.onFailed("IMAGE_SEND_UNAVAILABLE", message);
            } else {
                Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends a server cancel for the record's current revision, with at most one request per
     * operation. The result is applied like a state response. A failed request blocks further
     * cancels for 5 seconds. The gate is removed from operationGates when the answer is handled,
     * or when runIfCurrent rejects it.
     */
    private void refreshOperationState(Session current, StatusRules.LocalRecord record) {
        Long retryAt = reconcileRetryAtMs.get(record.operationId);
        if (retryAt != null && retryAt > System.currentTimeMillis()) {
            return;
        }
        TokenGate gate = operationGates.computeIfAbsent(record.operationId, key -> new TokenGate());
        Object token = gate.acquire();
        if (token == null) {
            return;
        }
        current.client.cancelOperation(record.operationId, record.revision, (result, error) -> {
            // The two-argument remove only deletes this gate, so a newer gate for the same
            // operation is left in place.
            if (!gate.runIfCurrent(token, this::submitTask, () -> session == current && current.isValid(), () -> {
                operationGates.remove(record.operationId, gate);
                if (error != null) {
                    reconcileRetryAtMs.put(record.operationId, System.currentTimeMillis() + 5_000L);
                    return;
                }
                reconcileRetryAtMs.remove(record.operationId);
                StatusRules.LocalRecord refreshed = store.findEntry(current.scopeKey, record.operationId);
                if (refreshed == null) {
                    return;
                }
                StatusRules.RemoteStatus status = gson.fromJson(result, StatusRules.RemoteStatus.class);
                if (StatusRules.applyRemote(refreshed, current.scopeKey, status)) {
                    store.updateEntry(refreshed);
                    persistRecord(refreshed);
                    syncMessageRow(current, refreshed, false);
                }
            })) {
                operationGates.remove(record.operationId, gate);
            }
        });
    }

    /**
     * Double-checked lazy creation. The first call fixes the context, and later calls ignore their
     * argument.
     */
    public static ModerationSendQueue getInstance(Context context) {
        if (instance == null) {
            synchronized (ModerationSendQueue.class) {
                if (instance == null) {
                    instance = new ModerationSendQueue(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Builds a MessageDB from a raw query row by column name. getColumnIndexOrThrow throws
     * IllegalArgumentException if a column is missing. Integer columns are read as long and
     * narrowed.
     */
    private static MessageDB readMessage(Cursor cursor) {
        MessageDB messageDB = new MessageDB();
        messageDB.setSeq(getLongColumn(cursor, "seq"));
        messageDB.setMid(getLongColumn(cursor, "mid"));
        messageDB.setMsgId(getLongColumn(cursor, "msgId"));
        messageDB.setUid(getStringColumn(cursor, "uid"));
        messageDB.setFrom(getStringColumn(cursor, "from"));
        messageDB.setTarget(getStringColumn(cursor, "target"));
        messageDB.setType((int) getLongColumn(cursor, "type"));
        messageDB.setContent_type((int) getLongColumn(cursor, "content_type"));
        messageDB.setContent(getStringColumn(cursor, "content"));
        messageDB.setConvId(getStringColumn(cursor, "convId"));
        messageDB.setDirection((int) getLongColumn(cursor, "direction"));
        messageDB.setStatus((int) getLongColumn(cursor, "status"));
        messageDB.setIsPlayed((int) getLongColumn(cursor, "isPlayed"));
        messageDB.setIsDownloaded((int) getLongColumn(cursor, "isDownloaded"));
        messageDB.setMentionedTarget(getStringColumn(cursor, "mentionedTarget"));
        messageDB.setSendTime(getLongColumn(cursor, "sendTime"));
        messageDB.setLocalExt(getStringColumn(cursor, "localExt"));
        messageDB.setRemoteExt(getStringColumn(cursor, "remoteExt"));
        return messageDB;
    }

    private static long getLongColumn(Cursor cursor, String columnName) {
        return cursor.getLong(cursor.getColumnIndexOrThrow(columnName));
    }

    private static String getStringColumn(Cursor cursor, String columnName) {
        return cursor.getString(cursor.getColumnIndexOrThrow(columnName));
    }

    /**
     * Snapshot of the account at creation time. scopeKey is derived from the user id and token
     * generation, and it also keys the tracker and every journal lookup. isValid compares the
     * snapshot with UserSession on each call, so it turns false as soon as the user, token or
     * generation changes.
     */
    private final class Session implements ModerationClient.SessionProvider {
        final String sessionId = UUID.randomUUID().toString();
        final String userId;
        final String accountId;
        final String partnerId;
        final String scopeKey;
        final PendingSendTracker recordStore;
        final ModerationClient client;

        Session(String uid, String token, String generation) {
            userId = uid;
            accountId = token;
            partnerId = generation;
            scopeKey = ScopeDigests.digest(uid, generation);
            recordStore = new PendingSendTracker(scopeKey, scopeKey);
            client = new ModerationClient(this);
        }

        @Override
        public boolean isValid() {
            return ScopeDigests.matches(userId, currentUserId(), UserSession.getAccount(),
                    accountId, UserSession.getImTokenRaw(), partnerId,
                    UserSession.getUserTokenGeneration());
        }

        @Override
        public String token() {
            // A session that is no longer valid hands out no token, so its client cannot
            // authenticate with the newer account's credentials.
            return isValid() ? UserSession.getImToken() : null;
        }
    }

    /**
     * Capability snapshot for one scope. legacyMode and managed choose the text path in
     * applyCapability, and the image and sticker flags feed the RetryScheduler plans.
     */
    private static final class Capability {
        final String scope;
        final boolean legacyMode;
        final boolean managed;
        final boolean imageAvailable;
        final boolean imageReady;
        final boolean stickerAvailable;
        final boolean stickerReady;

        /**
         * Used for the unavailable case: all image and sticker flags are false.
         */
        Capability(String scope, boolean legacyMode, boolean managed) {
            this(scope, legacyMode, managed, false, false, false, false);
        }

        Capability(String scope, boolean legacyMode, boolean managed, boolean imageAvailable,
                   boolean imageReady, boolean stickerAvailable, boolean stickerReady) {
            this.scope = scope;
            this.legacyMode = legacyMode;
            this.managed = managed;
            this.imageAvailable = imageAvailable;
            this.imageReady = imageReady;
            this.stickerAvailable = stickerAvailable;
            this.stickerReady = stickerReady;
        }
    }
}
