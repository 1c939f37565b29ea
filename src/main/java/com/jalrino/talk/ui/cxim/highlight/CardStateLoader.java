/*
 * Keeps short-lived card states for highlights in one channel and feeds them to listeners. States
 * are fetched in batches through the card_states request. registerListener adds a listener under a
 * highlight id, replays a fresh cached state or LOADING, and schedules a debounced fetch and a
 * 10-second poll. fetchCardStates sends up to 50 stale ids with a 12-second timeout. onBatchResult
 * caches the results, delivers them and chains the next fetch. requestSeq discards replies from
 * superseded requests, generation discards replies that span a pause, and isActive gates all
 * delivery on start, visibility and session. destroy is terminal: it sets paused, after which
 * resume and registerListener do nothing.
 */
package com.jalrino.talk.ui.cxim.highlight;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalrino.talk.ui.media.MediaSessions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BooleanSupplier;

public final class CardStateLoader {

    public interface CardStateListener {
        void onState(CardState state);
    }

    /**
     * Immutable snapshot in which title and intro are never null. block is set only for an active
     * state whose cover parses into exactly one valid image block.
     */
    public static final class CardState {
        public final boolean managedContent;
        public final String status;
        public final HighlightArticle.Block block;
        public final String title;
        public final String intro;

        /**
         * Unmanaged state with no cover, so block is always null.
         */
        public CardState(String status, String title, String intro) {
            this(status, title, intro, null, false);
        }

        /**
         * This form marks the state as managed content.
         */
        public CardState(String status, String title, String intro, JSONObject cover) {
            this(status, title, intro, cover, true);
        }

        public CardState(String status, String title, String intro, JSONObject cover, boolean managedContent) {
            this.managedContent = managedContent;
            HighlightArticle.Block parsed = null;
            if ("active".equals(status) && cover != null) {
                try {
                    // Copies the cover and forces its type to image, then reuses the article
                    // parser by wrapping it in a one-element JSON array. Any parse error leaves
                    // block null instead of failing the constructor.
                    JSONObject image = new JSONObject(cover);
                    image.put("type", "image");
                    List<HighlightArticle.Block> parsedBlocks = HighlightArticle.parseBlocks("[" + image.toJSONString() + "]");
                    if (parsedBlocks.size() == 1 && parsedBlocks.get(0).isValidImage()) {
                        parsed = parsedBlocks.get(0);
                    }
                } catch (RuntimeException ignored) {
                }
            }
            this.block = parsed;
            this.status = status;
            this.title = title == null ? "" : title;
            this.intro = intro == null ? "" : intro;
        }
    }

    /**
     * Timestamped with elapsedRealtime when created; an entry counts as fresh for CACHE_TTL_MS
     * after that.
     */
    private static final class CachedCardState {
        final CardState state;
        final long timestamp;
        CachedCardState(CardState state) {
            this.state = state;
            this.timestamp = android.os.SystemClock.elapsedRealtime();
        }
    }

    /**
     * Also the interval between polls.
     */
    private static final long CACHE_TTL_MS = 10_000L;
    private static final long REQUEST_TIMEOUT_MS = 12_000L;
    /**
     * Shared instances sent to listeners; LOADING is shown whenever no fresh cache entry exists
     * for an id.
     */
    private static final CardState LOADING_STATE = new CardState("loading", "", "");
    private static final CardState UNAVAILABLE_STATE = new CardState("unavailable", "", "");

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final HighlightRequest.SessionSnapshot capabilityGuard = new HighlightRequest.SessionSnapshot();
    /**
     * Listeners per highlight id are keyed by a private token, so registering the same listener
     * twice gives two entries, and each unregister runnable removes only its own. Id order here
     * decides which ids are fetched first when more than 50 are pending.
     */
    private final Map<Integer, LinkedHashMap<Object, CardStateListener>> pendingListeners = new LinkedHashMap<>();
    /**
     * Insertion-ordered: putting an existing key again keeps its original position, so eviction
     * removes the earliest-inserted ids first.
     */
    private final LinkedHashMap<Integer, CachedCardState> stateCache = new LinkedHashMap<>();
    private final String channelId;
    private Activity activity;
    private BooleanSupplier visibleCheck;
    private boolean requestInFlight, refreshScheduled, started, paused;
    /**
     * generation rises on pause, on resume from stopped, and on destroy; requestSeq rises with
     * each fetch and on destroy.
     */
    private int generation, requestSeq;
    private Runnable timeoutTask;

    /**
     * Clears the flag before fetching so the fetch's own follow-up scheduleRefresh can queue
     * again.
     */
    private final Runnable refreshTask = () -> {
        refreshScheduled = false;
        fetchCardStates();
    };
    /**
     * Reschedules itself only while active; once inactive it stops until resume or
     * registerListener starts it again.
     */
    private final Runnable pollTask = () -> {
        if (isActive()) {
            scheduleRefresh();
            schedulePoll();
        }
    };

    public CardStateLoader(Activity activity, String channelId, BooleanSupplier visibleCheck) {
        this.activity = activity;
        this.channelId = channelId;
        this.visibleCheck = visibleCheck;
    }

    private void fetchCardStates() {
        // Example: with 120 stale ids pending, the first 50 in registration order are sent; once
        // they are cached as fresh, the chained refresh picks the next 50.
        if (!isActive() || requestInFlight) return;
        long now = android.os.SystemClock.elapsedRealtime();
        List<Integer> ids = new ArrayList<>();
        for (Integer id : pendingListeners.keySet()) {
            CachedCardState cached = stateCache.get(id);
            if (cached == null || now - cached.timestamp >= CACHE_TTL_MS) ids.add(id);
            if (ids.size() == 50) break;
        }
        // When nothing is stale no request is made, and the poll checks again later.
        if (ids.isEmpty()) return;

        requestInFlight = true;
        final int seq = ++requestSeq;
        final int gen = generation;
        // The timeout reuses onBatchResult with null states, so a hung request marks its ids
        // UNAVAILABLE. The sequence check makes sure the later of reply and timeout is ignored.
        timeoutTask = () -> onBatchResult(seq, gen, ids, null);
        handler.postDelayed(timeoutTask, REQUEST_TIMEOUT_MS);
        JSONObject params = HighlightRequest.buildRequestParams(channelId, 0);
        // The ids go as a JSON array string; the id passed to buildRequestParams is 0 for a batch.
        params.put("ids", JSON.toJSONString(ids));
        HighlightRequest.sendHighlightRequest(activity, capabilityGuard, "card_states", params,
                new HighlightRequest.HighlightCallback() {
                    public void onSuccess(JSONObject data) {
                        Map<Integer, CardState> states = null;
                        // A response that fails validation leaves states null, which is handled
                        // like a failure.
                        try { states = parseStates(ids, data); } catch (RuntimeException ignored) {}
                        final Map<Integer, CardState> finalStates = states;
                        onBatchResult(seq, gen, ids, finalStates);
                    }
                    public void onFailure(String message) { onBatchResult(seq, gen, ids, null); }
                });
    }

    private void scheduleRefresh() {
        // The 40 ms delay merges several registrations made in a row into one fetch.
        if (!isActive() || requestInFlight || refreshScheduled || pendingListeners.isEmpty()) return;
        refreshScheduled = true;
        handler.postDelayed(refreshTask, 40);
    }

    private void schedulePoll() {
        // Removing first keeps at most one poll pending.
        handler.removeCallbacks(pollTask);
        if (isActive() && !pendingListeners.isEmpty()) handler.postDelayed(pollTask, CACHE_TTL_MS);
    }

    /**
     * visibleCheck is evaluated on every call, so visibility changes take effect at the next
     * check.
     */
    private boolean isActive() {
        return started && !paused && activity != null
                && capabilityGuard.isValid(activity) && visibleCheck != null && visibleCheck.getAsBoolean();
    }

    /**
     * Keeps listeners and cache but bumps generation. An in-flight reply is then discarded without
     * caching when it arrives; requestInFlight stays true until that reply or the timeout clears
     * it.
     */
    public void pause() {
        started = false;
        generation++;
        handler.removeCallbacks(refreshTask);
        refreshScheduled = false;
        handler.removeCallbacks(pollTask);
    }

    public void resume() {
        // paused is set only by destroy, so a destroyed loader never restarts.
        if (paused) return;
        // A lost session destroys the loader, and every listener and cached state with it.
        if (activity == null || !capabilityGuard.isValid(activity)) {
            destroy();
            return;
        }
        if (started) { scheduleRefresh(); schedulePoll(); return; }
        started = true;
        generation++;
        // generation is bumped before this check, so replies from before the pause are dropped
        // even if the loader is not yet visible.
        if (!isActive()) return;
        for (Integer id : new ArrayList<>(pendingListeners.keySet())) {
            CachedCardState cached = stateCache.get(id);
            // Iterates a copy of the ids because a listener may unregister from inside its
            // callback.
            notifyListeners(id, cached != null && android.os.SystemClock.elapsedRealtime() - cached.timestamp < CACHE_TTL_MS
                    ? cached.state : LOADING_STATE);
        }
        scheduleRefresh();
        schedulePoll();
    }

    public static String resolveAssetUrl(String base, CardState state) {
        // Returns an empty string unless the state is active with a cover block; URL building
        // errors also give an empty string.
        if (state == null || state.block == null || !"active".equals(state.status)) return "";
        try {
            return MediaSessions.getInstance().buildUrl(base, state.block.assetId, state.block.assetRevision, state.block.mime);
        } catch (RuntimeException error) { return ""; }
    }

    public Runnable registerListener(int highlightId, CardStateListener listener) {
        // After destroy, registration is refused and a no-op unregister is returned.
        if (paused) return () -> {};
        // Non-positive ids are never stored or fetched; the listener gets UNAVAILABLE once, only
        // if the loader is active.
        if (highlightId <= 0) {
            if (isActive()) listener.onState(UNAVAILABLE_STATE);
            return () -> {};
        }
        Object token = new Object();
        // Registration happens even while inactive; such a listener gets its first state on
        // resume.
        pendingListeners.computeIfAbsent(highlightId, id -> new LinkedHashMap<>()).put(token, listener);
        if (isActive()) {
            CachedCardState cached = stateCache.get(highlightId);
            listener.onState(cached != null && android.os.SystemClock.elapsedRealtime() - cached.timestamp < CACHE_TTL_MS
                    ? cached.state : LOADING_STATE);
            scheduleRefresh();
            schedulePoll();
        }
        // Removes only this token, drops empty id buckets, and stops the refresh and poll once
        // nothing is registered; cached entries are kept. Repeated calls change nothing further.
        return () -> {
            Map<Object, CardStateListener> listeners = pendingListeners.get(highlightId);
            if (listeners != null) {
                listeners.remove(token);
                if (listeners.isEmpty()) pendingListeners.remove(highlightId);
            }
            if (pendingListeners.isEmpty()) {
                handler.removeCallbacks(refreshTask);
                refreshScheduled = false;
                handler.removeCallbacks(pollTask);
            }
        };
    }

    /**
     * Bumping requestSeq makes any in-flight reply fail the sequence check. Nulling activity and
     * visibleCheck keeps isActive false from here on.
     */
    public void destroy() {
        paused = true;
        started = false;
        generation++;
        requestSeq++;
        handler.removeCallbacks(refreshTask);
        refreshScheduled = false;
        handler.removeCallbacks(pollTask);
        if (timeoutTask != null) handler.removeCallbacks(timeoutTask);
        timeoutTask = null;
        requestInFlight = false;
        pendingListeners.clear();
        stateCache.clear();
        activity = null;
        visibleCheck = null;
    }

    private void notifyListeners(int highlightId, CardState state) {
        if (!isActive()) return;
        Map<Object, CardStateListener> listeners = pendingListeners.get(highlightId);
        if (listeners == null) return;
        for (Map.Entry<Object, CardStateListener> entry : new ArrayList<>(listeners.entrySet())) {
            if (!isActive()) return;
            Map<Object, CardStateListener> current = pendingListeners.get(highlightId);
            if (current != null && current.get(entry.getKey()) == entry.getValue()) entry.getValue().onState(state);
        }
    }

    /**
     * Validates strictly: an item with an unrequested or duplicate id, a different tid, or a
     * non-numeric or out-of-range status rejects the whole batch. For example, with ids [3, 7] and
     * only an active item for 3, the result is 3 active and 7 withdrawn.
     */
    private Map<Integer, CardState> parseStates(List<Integer> ids, JSONObject data) {
        JSONArray items = data.getJSONArray("items");
        if (items == null) throw new IllegalArgumentException();
        Map<Integer, CardState> states = new HashMap<>();
        for (int i = 0; i < items.size(); i++) {
            JSONObject item = items.getJSONObject(i);
            int id = item.getIntValue("id");
            Object statusValue = item.get("status");
            if (!ids.contains(id) || states.containsKey(id)
                    || !Objects.equals(channelId, item.getString("tid"))
                    || !(statusValue instanceof Number)) throw new IllegalArgumentException();
            int status = ((Number) statusValue).intValue();
            // 0 = withdrawn, 1 = active
            if (status != 0 && status != 1) {
                throw new IllegalArgumentException();
            }
            states.put(id, status == 1
                    ? new CardState("active", item.getString("title"), item.getString("intro"),
                            item.getJSONObject("cover"), item.getBooleanValue("managedContent"))
                    : new CardState("withdrawn", "", ""));
        }
        for (Integer id : ids) if (!states.containsKey(id)) states.put(id, new CardState("withdrawn", "", ""));
        return states;
    }

    private void onBatchResult(int seq, int gen, List<Integer> ids, Map<Integer, CardState> states) {
        // Ignores replies after destroy, when no request is outstanding, or from an older request.
        if (paused || !requestInFlight || seq != requestSeq) return;
        if (timeoutTask != null) handler.removeCallbacks(timeoutTask);
        timeoutTask = null;
        requestInFlight = false;
        // A result that spans a pause is discarded uncached; if the loader is active again, a
        // fresh fetch is queued instead.
        if (gen != generation || !isActive()) {
            if (isActive()) scheduleRefresh();
            return;
        }
        for (Integer id : ids) {
            // On failure or timeout every id in the batch is cached as UNAVAILABLE for the TTL, so
            // it is not fetched again until that entry goes stale.
            CardState state = states == null ? UNAVAILABLE_STATE : states.get(id);
            stateCache.put(id, new CachedCardState(state));
            notifyListeners(id, state);
        }
        // Evict the oldest cached entries
        while (stateCache.size() > 256) {
            Iterator<Integer> iterator = stateCache.keySet().iterator();
            iterator.next();
            iterator.remove();
        }
        // Chains the next batch for ids that are still stale and restarts the poll timer.
        scheduleRefresh();
        schedulePoll();
    }
}
