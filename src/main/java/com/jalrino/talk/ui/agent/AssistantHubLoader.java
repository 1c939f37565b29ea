/*
 * Loads, caches and publishes the two hub lists, assistants and MCP connections, sending one
 * HubState snapshot for the selected tab to a single Listener. Each tab has a TabState whose
 * version is bumped on every load and reset, and each async callback compares the version it
 * captured, so late results are dropped. The MCP tab needs the group list, then the personal list,
 * then per-group items fetched by BatchFetch, which pauses while no listener is attached. Lists
 * are cached for CACHE_TTL_MS, and failed fetches fall back to stale cached items.
 */
package com.jalrino.talk.ui.agent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class AssistantHubLoader {
    /**
     * The freshness window for every cache and tab: data is fresh while 0 <= age < 30000 ms.
     */
    static final long CACHE_TTL_MS = 30_000L;

    enum Tab { ASSISTANTS, MCP }

    static final class AgentEntry {
        final String groupId;
        final String serverId;
        final String key;
        final String title;
        final String subtitle;
        final String iconUrl;
        final String detail;
        final String status;

        private AgentEntry(String groupId, String serverId, String title,
                           String subtitle, String iconUrl, String detail,
                           String status) {
            this.groupId = groupId;
            this.serverId = serverId;
            // groupId alone for assistants and "groupId:serverId" for MCP entries, e.g. "g1" and
            // "g1:s2"; serverId must be non-null here.
            this.key = serverId.isEmpty() ? groupId : groupId + ':' + serverId;
            this.title = title;
            this.subtitle = subtitle;
            this.iconUrl = iconUrl;
            this.detail = detail;
            this.status = status;
        }

        static AgentEntry forAssistant(String groupId, String title, String detail,
                                       String subtitle, String iconUrl,
                                       String status) {
            return new AgentEntry(groupId, "", title, subtitle, iconUrl,
                    detail, status);
        }

        static AgentEntry forMcp(String groupId, String serverId,
                                 String title, String subtitle,
                                 String iconUrl, String status) {
            return new AgentEntry(groupId, serverId, title, subtitle, iconUrl,
                    "", status);
        }

        /**
         * Only "connected" and "active" count as online; BatchFetch sorts these first.
         */
        boolean isOnline() {
            return "connected".equals(status) || "active".equals(status);
        }
    }

    static final class HubState {
        final Tab tab;
        final List<AgentEntry> items;
        final boolean loading;
        final String error;
        final int failures;

        /**
         * Copies one tab's fields at call time; items is the unmodifiable list, which later loads
         * replace rather than mutate.
         */
        HubState(Tab tab, TabState tab2) {
            this.tab = tab;
            this.items = tab2.items;
            this.loading = tab2.loading;
            this.error = tab2.error;
            this.failures = tab2.failures;
        }
    }

    interface Listener {
        void onSnapshot(HubState state);
    }

    interface DataSource2 {
        void loadAssistants(Callback2<List<AgentEntry>> callback);
        void loadMcp(Callback2<List<AgentEntry>> callback);
        void loadItem(AgentEntry group, Callback2<List<AgentEntry>> callback);
    }

    interface Callback2<T> {
        void onResult(T value, String error);
    }

    interface Clock {
        long now();
    }

    private static final class CachedList {
        final List<AgentEntry> items;
        final long fetchedAt;

        CachedList(List<AgentEntry> items, long fetchedAt) {
            this.items = copyOf(items);
            this.fetchedAt = fetchedAt;
        }
    }

    /**
     * version is bumped by each load and by reset; a fetchedAt of -1 means never applied or forced
     * stale.
     */
    private static final class TabState {
        long version;
        boolean loading;
        String error;
        int failures;
        List<AgentEntry> items = Collections.emptyList();
        long fetchedAt = -1L;
    }

    private final DataSource2 source;
    private final Clock clock;
    private final Map<String, CachedList> itemCache = new HashMap<>();
    /**
     * Callbacks waiting on the single in-flight group-list request; all get the same result.
     */
    private final List<Callback2<List<AgentEntry>>> waiters = new ArrayList<>();
    private final TabState assistantState = new TabState();
    private final TabState mcpState = new TabState();
    private Listener observer;
    private Tab selectedTab = Tab.ASSISTANTS;
    private boolean loading;
    /**
     * True after detach and false after attach; while true, BatchFetch pauses.
     */
    private boolean observing;
    private long requestSeq;
    private long stoppedAt;
    private CachedList assistantCache;
    private CachedList mcpCache;
    /**
     * The current MCP item batch, kept so that attach can resume or cancel it.
     */
    private BatchFetch pendingBatch;

    AssistantHubLoader(DataSource2 source, Clock clock) {
        this.source = source;
        this.clock = clock;
    }

    void attach(Listener listener) {
        // A paused MCP batch is abandoned after at least 30 s detached: bumping the MCP version
        // turns every outstanding callback of the old batch into a no-op. For example, detached at
        // 10000 and attached at 45000 gives 35000 >= 30000, so it restarts.
        boolean restart = observing
                && pendingBatch != null
                && mcpState.loading
                && clock.now() - stoppedAt >= CACHE_TTL_MS;
        if (restart) {
            pendingBatch = null;
            mcpState.version++;
            mcpState.fetchedAt = -1L;
            mcpState.loading = false;
        }
        observer = listener;
        // Cleared before drain so a paused batch can run again.
        observing = false;
        // Reloads MCP at once if it is showing, and load then notifies the new listener itself;
        // otherwise fetchedAt -1 makes the next select reload it.
        if (restart && selectedTab == Tab.MCP) {
            load(Tab.MCP, false);
            return;
        }
        if (pendingBatch != null) {
            pendingBatch.drain();
        }
        notifyObserver();
    }

    void detach(Listener listener) {
        if (observer == listener) {
            observer = null;
            observing = true;
            stoppedAt = clock.now();
        }
    }

    void select(Tab tab) {
        selectedTab = tab;
        TabState state = stateFor(tab);
        // A tab loads only when it is idle and stale; otherwise the listener just gets the current
        // snapshot.
        if (!state.loading && !isFresh(state.fetchedAt)) {
            load(tab, false);
            return;
        }
        notifyObserver();
    }

    void refresh() {
        load(selectedTab, true);
    }

    void retry() {
        load(selectedTab, false);
    }

    HubState snapshot() {
        return new HubState(selectedTab, stateFor(selectedTab));
    }

    private TabState stateFor(Tab tab) {
        return tab == Tab.ASSISTANTS ? assistantState : mcpState;
    }

    private void notifyObserver() {
        if (observer != null) {
            observer.onSnapshot(snapshot());
        }
    }

    private void notifyIfSelected(Tab tab) {
        if (selectedTab == tab) {
            notifyObserver();
        }
    }

    private void load(Tab tab, boolean forceRefresh) {
        TabState state = stateFor(tab);
        // A repeat call while loading starts nothing new and only re-sends the snapshot.
        if (state.loading) {
            notifyIfSelected(tab);
            return;
        }
        // The new version invalidates callbacks from earlier loads of this tab.
        final long version = ++state.version;
        state.loading = true;
        state.error = null;
        state.failures = 0;
        notifyIfSelected(tab);
        fetchAssistants(forceRefresh, (groups, groupError) -> {
            if (version != state.version) {
                return;
            }
            if (groupError != null) {
                // On a group failure the MCP tab still shows the personal list with one failure,
                // while the assistants tab keeps its previous items.
                if (tab == Tab.MCP) {
                    fetchMcpList(forceRefresh, (items, error) -> {
                        if (version == state.version) {
                            apply(tab, version, items, groupError, 1);
                        }
                    });
                } else {
                    apply(tab, version, state.items, groupError, 1);
                }
                return;
            }
            if (tab == Tab.ASSISTANTS) {
                apply(tab, version, groups, null, 0);
                return;
            }
            fetchMcpList(forceRefresh, (personal, personalError) -> {
                if (version != state.version) {
                    return;
                }
                // The batch starts from the personal items and counts a personal failure, then
                // fetches items for each group.
                pendingBatch = new BatchFetch(groups, forceRefresh, version);
                if (personal != null) {
                    pendingBatch.results.addAll(personal);
                }
                if (personalError != null) {
                    pendingBatch.failures++;
                }
                pendingBatch.drain();
            });
        });
    }

    private void fetchAssistants(boolean forceRefresh,
                                 Callback2<List<AgentEntry>> callback) {
        if (!forceRefresh && assistantCache != null && isFresh(assistantCache.fetchedAt)) {
            callback.onResult(assistantCache.items, null);
            return;
        }
        // Only the first caller starts a request, so concurrent loads of both tabs share one
        // fetch; a forced refresh that joins a running request gets that request's result.
        waiters.add(callback);
        if (loading) {
            return;
        }
        loading = true;
        final long version = ++requestSeq;
        source.loadMcp((groups, error) -> {
            // reset bumps requestSeq, so a reply to a request started before the reset is dropped.
            if (version != requestSeq) {
                return;
            }
            loading = false;
            String actualError = error != null ? error
                    : groups == null ? "助理列表数据暂不可用" : null;
            // A null list without an error also counts as a failure. A failure clears the cache,
            // so the next call fetches again.
            assistantCache = actualError == null
                    ? new CachedList(groups, clock.now()) : null;
            // The waiters are copied and cleared first, so a callback that fetches again starts a
            // fresh request instead of changing the list being iterated.
            List<Callback2<List<AgentEntry>>> pending = new ArrayList<>(waiters);
            waiters.clear();
            for (Callback2<List<AgentEntry>> waiter : pending) {
                waiter.onResult(actualError == null ? assistantCache.items : null,
                        actualError);
            }
        });
    }

    private void fetchMcpList(boolean forceRefresh,
                              Callback2<List<AgentEntry>> callback) {
        if (!forceRefresh && mcpCache != null && isFresh(mcpCache.fetchedAt)) {
            callback.onResult(mcpCache.items, null);
            return;
        }
        // Tied to the MCP tab's version, so a newer MCP load or a reset drops this reply.
        final long version = mcpState.version;
        source.loadAssistants((data, error) -> {
            if (version != mcpState.version) {
                return;
            }
            if (error != null || data == null) {
                // On failure the old items are re-stamped -1: they are returned as a fallback but
                // never count as fresh; with no cache, the fallback is an empty list.
                if (mcpCache != null) {
                    mcpCache = new CachedList(mcpCache.items, -1L);
                }
                callback.onResult(mcpCache == null ? Collections.emptyList()
                                : mcpCache.items,
                        error == null ? "本人授权列表暂不可用" : error);
                return;
            }
            mcpCache = new CachedList(data, clock.now());
            callback.onResult(mcpCache.items, null);
        });
    }

    private boolean isFresh(long fetchedAt) {
        long age = clock.now() - fetchedAt;
        // A negative fetchedAt, or a negative age when the clock moves back, counts as stale. For
        // example, data fetched at 1000 is fresh at 30999 and stale at 31000.
        return fetchedAt >= 0L && age >= 0L && age < CACHE_TTL_MS;
    }

    /**
     * Bumps every version so in-flight callbacks become no-ops; the listener and the selected tab
     * are kept.
     */
    void reset() {
        requestSeq++;
        loading = false;
        pendingBatch = null;
        waiters.clear();
        assistantCache = null;
        mcpCache = null;
        itemCache.clear();
        for (TabState state : Arrays.asList(assistantState, mcpState)) {
            state.version++;
            state.fetchedAt = -1L;
            state.loading = false;
            state.error = null;
            state.failures = 0;
        }
    }

    private void apply(Tab tab, long version, List<AgentEntry> items,
                       String error, int failures) {
        TabState state = stateFor(tab);
        if (state.version != version) {
            return;
        }
        state.items = copyOf(items);
        state.error = error;
        state.failures = failures;
        state.loading = false;
        // Stamped even when error is set, so a failed result counts as fresh for the TTL and
        // select won't reload it, though retry and refresh will.
        state.fetchedAt = clock.now();
        notifyIfSelected(tab);
    }

    private static List<AgentEntry> copyOf(List<AgentEntry> items) {
        return Collections.unmodifiableList(
                new ArrayList<>(items == null ? Collections.emptyList() : items));
    }

    /**
     * Fetches items for each group with at most two requests in flight, then sorts and applies the
     * merged results to the MCP tab; seq is the MCP version at creation.
     */
    private final class BatchFetch {
        final List<AgentEntry> items;
        final boolean forceRefresh;
        final long seq;
        int inFlight;
        int resolved;
        int failures;
        /**
         * running stops re-entry when a loadItem callback fires synchronously inside the loop, and
         * finished ensures apply happens once.
         */
        boolean running;
        boolean finished;
        final List<AgentEntry> results = new ArrayList<>();

        BatchFetch(List<AgentEntry> items, boolean forceRefresh, long seq) {
            this.items = items;
            this.forceRefresh = forceRefresh;
            this.seq = seq;
        }

        void drain() {
            // Returns while detached, re-entered, done or superseded; attach or the next reply
            // calls drain again.
            if (observing || running || finished || seq != mcpState.version) {
                return;
            }
            running = true;
            try {
                while (inFlight < 2 && resolved < items.size()
                        && seq == mcpState.version) {
                    AgentEntry group = items.get(resolved++);
                    CachedList cached = itemCache.get(group.groupId);
                    // A fresh cached group is consumed inline without taking a request slot.
                    if (!forceRefresh && cached != null && isFresh(cached.fetchedAt)) {
                        results.addAll(cached.items);
                        continue;
                    }
                    inFlight++;
                    source.loadItem(group, (list, error) -> {
                        if (seq != mcpState.version) {
                            return;
                        }
                        inFlight--;
                        if (error == null && list != null) {
                            itemCache.put(group.groupId,
                                    new CachedList(list, clock.now()));
                            results.addAll(list);
                        } else {
                            // A failed group counts as a failure and falls back to its old items,
                            // which are re-stamped -1 so they are never reused as fresh.
                            failures++;
                            if (cached != null) {
                                results.addAll(cached.items);
                                itemCache.put(group.groupId,
                                        new CachedList(cached.items, -1L));
                            }
                        }
                        drain();
                    });
                }
                // Finishes only when every group has been taken and no request is outstanding.
                if (inFlight != 0 || resolved != items.size() || finished) {
                    return;
                }
                finished = true;
                // Online entries come first, then entries are ordered by key; e.g. an online
                // "g2:s1" precedes an offline "g1:s1".
                Collections.sort(results, (left, right) -> {
                    int compare = Boolean.compare(right.isOnline(), left.isOnline());
                    return compare != 0 ? compare : left.key.compareTo(right.key);
                });
                // Any group or personal failure sets a partial-failure message, but the collected
                // items are still shown.
                apply(Tab.MCP, seq, results,
                        failures > 0 ? "部分连接加载失败，请重试" : null, failures);
            } finally {
                running = false;
            }
        }
    }
}
