/*
 * Loads each tribe's data from the server and stores its icon URL in TribePortraitCache.
 * prefetchTribe moves to the main thread. enqueueFetch applies the per-user reset, the 256-entry
 * cap, the cooldown and the wait for credentials, then queues the tribe. drainQueue starts
 * requests. Every outcome, including a 90-second timeout, comes back through handleResult, which
 * frees the slot, stores the portrait or schedules a retry, and drains again.
 */
package com.jalrino.talk.ui.tribe;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.selbelia.mpImSdk.Remote.ChatManager;
import com.jalrino.talk.ui.api.ApiUrls;
import com.jalrino.talk.ui.api.ServerApi;
import com.jalrino.talk.ui.api.UserPrefs;
import com.jalrino.talk.ui.team.bean.TribeDataBean;
import com.jalrino.talk.ui.team.tribeapi.TribeApi;

import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Fetches tribe portraits.
 *
 * <p>Runs at most two requests at a time, retries failed requests a bounded
 * number of times, and applies only results whose user, base URL, queue
 * generation, tribe, and per-tribe request sequence still match.</p>
 */
public final class TribeInfoFetcher {

    /**
     * Minimum wall-clock gap between attempts for one tribe; a retry after a failed request clears
     * it.
     */
    private static final long FETCH_COOLDOWN_MS = 30_000L;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final LinkedHashMap<String, FetchState> entries = new LinkedHashMap<>();
    private static final ArrayDeque<String> queue = new ArrayDeque<>();
    private static int inFlightCount;
    /**
     * Bumped on each user or base URL change; results and retries carrying an older value are
     * discarded.
     */
    private static int generation;
    private static String currentUserId;
    private static String currentBaseUrl;

    private TribeInfoFetcher() {
    }

    static Handler handler() {
        return mainHandler;
    }

    /**
     * Goes through the same guards as an in-process callback, so a stale or repeated result is
     * ignored.
     */
    static void postResult(String userId, String tid, FetchState entry, int generationBefore,
            long requestSeqBefore, TribeDataBean body) {
        handleResult(userId, tid, entry, generationBefore, requestSeqBefore, body);
    }

    /**
     * requestSeq is bumped when a request starts and again when its result is taken, so only the
     * first of callback and timeout counts. iconHash holds the TribePortraitCache sequence seen at
     * start.
     */
    private static final class FetchState {
        boolean inFlight;
        boolean retryScheduled;
        int retryCount;
        int failCount;
        long lastAttemptMillis;
        long requestSeq;
        long iconHash;
    }

    /** Queues a portrait fetch for the given tribe id on the main thread. */
    public static void prefetchTribe(String tid) {
        // The user id is read on the caller's thread and checked again on the main thread, so a
        // request made just before a user switch is dropped.
        String uid = ChatManager.Instance().getUserId();
        mainHandler.post(() -> enqueueFetch(uid, tid));
    }

    private static void enqueueFetch(String uid, String tid) {
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(tid)) {
            return;
        }
        if (!TextUtils.equals(uid, ChatManager.Instance().getUserId())) {
            return;
        }
        // Old requests are not waited for: inFlightCount restarts at zero, and their results fail
        // the generation check, so they never decrement it.
        if (!TextUtils.equals(currentUserId, uid) || !TextUtils.equals(currentBaseUrl, ApiUrls.BASE_URL)) {
            currentUserId = uid;
            currentBaseUrl = ApiUrls.BASE_URL;
            generation++;
            inFlightCount = 0;
            entries.clear();
            queue.clear();
        }
        FetchState e = entries.get(tid);
        if (e == null) {
            // At 256 entries the oldest entry not in flight is evicted; if all are in flight, the
            // request is dropped.
            if (entries.size() >= 256) {
                Iterator<FetchState> it = entries.values().iterator();
                while (it.hasNext()) {
                    if (!it.next().inFlight) {
                        it.remove();
                        break;
                    }
                }
                if (entries.size() >= 256) {
                    return;
                }
            }
            e = new FetchState();
            entries.put(tid, e);
        }
        long now = System.currentTimeMillis();
        // Example: an attempt at t=0 blocks further requests for this tribe until t=30 s.
        if (e.inFlight || (e.lastAttemptMillis > 0 && now - e.lastAttemptMillis < FETCH_COOLDOWN_MS)) {
            return;
        }
        if (TextUtils.isEmpty(UserPrefs.getAccount()) || TextUtils.isEmpty(UserPrefs.getId())
                || TextUtils.isEmpty(UserPrefs.getToken())) {
            // retryCount rises before the compare, giving five retries after 1, 2, 4, 8 and 16
            // seconds; the sixth check gives up. A retry already scheduled is not counted again,
            // and no attempt time is stamped, so the cooldown does not block it.
            if (e.retryScheduled || e.retryCount++ >= 5) {
                return;
            }
            e.retryScheduled = true;
            int expectedGeneration = generation;
            FetchState expected = e;
            mainHandler.postDelayed(() -> {
                // Runs only if no reset happened and the entry was not evicted or replaced
                // meanwhile.
                if (expectedGeneration == generation && entries.get(tid) == expected
                        && expected.retryScheduled) {
                    expected.retryScheduled = false;
                    enqueueFetch(uid, tid);
                }
            }, Math.min(16_000L, 1_000L << (e.retryCount - 1)));
            return;
        }
        e.retryScheduled = false;
        e.retryCount = 0;
        e.inFlight = true;
        e.lastAttemptMillis = now;
        queue.add(tid);
        drainQueue();
    }

    private static void drainQueue() {
        while (inFlightCount < 2 && !queue.isEmpty()) {
            String tid = queue.remove();
            FetchState current = entries.get(tid);
            // Entries evicted, replaced or reset since queueing are skipped without taking a slot.
            if (current == null || !current.inFlight) {
                continue;
            }
            String userId = currentUserId;
            int generationBefore = generation;
            long requestSeqBefore = current.requestSeq + 1;
            current.requestSeq = requestSeqBefore;
            FetchState entry = current;
            current.iconHash = TribePortraitCache.getEntrySequence(tid);
            inFlightCount++;
            // If no callback arrives within 90 seconds, a null result frees the slot. If a
            // callback came first, requestSeq has moved on and this does nothing.
            mainHandler.postDelayed(() ->
                    handleResult(userId, tid, entry, generationBefore, requestSeqBefore, null), 90_000L);
            try {
                TribeApi.loadTribeData(tid, false, new ServerApi.ResultCallback<TribeDataBean>() {
                    @Override
                    public void onSuccess(TribeDataBean tribeDataBean) {
                        mainHandler.post(() -> handleResult(userId, tid, entry, generationBefore,
                                requestSeqBefore, tribeDataBean));
                    }

                    @Override
                    public void onFailed(String errorCode, String message) {
                        mainHandler.post(() -> handleResult(userId, tid, entry, generationBefore,
                                requestSeqBefore, null));
                    }
                });
            } catch (RuntimeException ignored) {
                // A synchronous throw counts as a failure at once; handleResult then re-enters
                // drainQueue from inside this loop.
                handleResult(userId, tid, entry, generationBefore, requestSeqBefore, null);
            }
        }
    }

    private static void handleResult(String userId, String tid, FetchState entry,
            int generationBefore, long requestSeqBefore, TribeDataBean body) {
        // Drops results for another generation, user or base URL, for an evicted or replaced
        // entry, or for an attempt already settled by its callback or timeout.
        if (generationBefore != generation
                || !TextUtils.equals(userId, ChatManager.Instance().getUserId())
                || !TextUtils.equals(currentBaseUrl, ApiUrls.BASE_URL)
                || entries.get(tid) != entry
                || !entry.inFlight || requestSeqBefore != entry.requestSeq) {
            return;
        }
        entry.inFlight = false;
        entry.requestSeq++;
        inFlightCount = Math.max(0, inFlightCount - 1);
        // The portrait is stored only for a success code, a tribe whose tid matches the request
        // and a non-empty icon, and only if the portrait cache's sequence for this tid equals the
        // one seen at start.
        boolean valid = body != null && ServerApi.isSuccessCode(body.getCode())
                && body.getResultData() != null && body.getResultData().getTribe() != null
                && entry.iconHash == TribePortraitCache.getEntrySequence(tid);
        if (valid) {
            TribeDataBean.ResultDataBean.TribeBean tr = body.getResultData().getTribe();
            valid = TextUtils.equals(tid, tr.getTid())
                    && !TextUtils.isEmpty(tr.getIcon());
            if (valid) {
                TribePortraitCache.putPortrait(tid, tr.getIcon());
            }
        }
        if (valid) {
            entry.failCount = 0;
        } else if (body == null && entry.failCount++ < 2) {
            long expectedRequestSeq = entry.requestSeq;
            mainHandler.postDelayed(() -> {
                if (generationBefore == generation && entries.get(tid) == entry && !entry.inFlight
                        && entry.requestSeq == expectedRequestSeq
                        && TextUtils.equals(userId, ChatManager.Instance().getUserId())) {
                    // Clearing the attempt time lets the retry pass the 30-second cooldown.
                    entry.lastAttemptMillis = 0L;
                    enqueueFetch(userId, tid);
                }
            }, 2_000L);
        }
        // This result freed a slot, so the next queued tribe can start.
        drainQueue();
    }
}
