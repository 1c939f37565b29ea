/*
 * Tracks a lifecycle state per message within a scope and accepts changes only in strictly
 * increasing sequence order. The hidden flag is kept apart from the versioned state, so hiding
 * never uses up a sequence number. All access is synchronized on the instance.
 */
package com.jalrino.talk.ui.management;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class MessageStateStore {
    private final Map<String, Long> versions = new HashMap<>();
    private final Map<String, String> states = new HashMap<>();
    private final Set<String> hiddenKeys = new HashSet<>();

    /**
     * Prefixing the scope's length keeps pairs apart that would otherwise join into the same text:
     * scope "ab" with key "c" gives "2:abc", while scope "a" with key "bc" gives "1:abc".
     */
    private String buildKey(String scope, String messageKey) {
        return scope.length() + ":" + scope + messageKey;
    }

    public synchronized boolean applyState(String scope, String messageKey, long seq, String state) {
        String key = buildKey(scope, messageKey);
        if ("hidden".equals(state)) return hiddenKeys.add(key);
        // Deleted is terminal: once stored, every later update is refused except a hide, which
        // returned above. An active update also cannot clear a hidden flag.
        if ("deleted".equals(states.get(key))) return false;
        if ("active".equals(state) && hiddenKeys.contains(key)) return false;
        long current = versions.containsKey(key) ? versions.get(key) : -1L;
        // An unseen key starts at -1, so its first accepted seq may be 0. Once a key has left
        // active it can never return to active.
        if (seq <= current) return false;
        String previous = states.containsKey(key) ? states.get(key) : "active";
        if (!"active".equals(previous) && "active".equals(state)) return false;
        if (!"active".equals(state) && !"recalled".equals(state)
                && !"deleted".equals(state) && !"hidden".equals(state)) return false;
        versions.put(key, seq);
        states.put(key, state);
        return true;
    }

    public synchronized String getState(String scope, String messageKey) {
        String key = buildKey(scope, messageKey);
        String state = states.containsKey(key) ? states.get(key) : "active";
        return !"deleted".equals(state) && hiddenKeys.contains(key) ? "hidden" : state;
    }
}
