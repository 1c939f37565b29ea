/*
 * Static store, shared across the whole process, that maps keys to StateInfo, plus a separate set
 * of enabled keys. The two are independent: putting or removing a state does not enable or disable
 * its key, and only clearAll empties both. Neither collection is synchronized.
 */
package com.jalrino.talk.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StateRegistry {
    private static Map<String, StateInfo> stateMap = new HashMap<>();
    private static Set<String> enabledKeys = new HashSet<>();

    public static void putState(String key, StateInfo value) {
        stateMap.put(key, value);
    }

    public static StateInfo getState(String key) {
        return stateMap.get(key);
    }

    public static boolean isEnabled(String key) {
        return enabledKeys.contains(key);
    }

    public static void enableAll(List<String> data) {
        enabledKeys.addAll(data);
    }

    /**
     * Accepts a null or empty list, unlike enableAll and disableAll, whose addAll and removeAll
     * throw on null.
     */
    public static void removeStates(List<String> keys) {
        if (keys == null || keys.isEmpty()) {
            return;
        }
        for (String key : keys) {
            stateMap.remove(key);
        }
    }

    public static void disableAll(List<String> data) {
        enabledKeys.removeAll(data);
    }

    public static void enable(String key) {
        enabledKeys.add(key);
    }

    public static void clearAll() {
        stateMap.clear();
        enabledKeys.clear();
    }

    public static void clearEnabled() {
        enabledKeys.clear();
    }

    /**
     * Returns a copy, so changes to the list do not affect the registry; the order follows the
     * HashSet and is unspecified.
     */
    public static List<String> getEnabledKeys() {
        return new ArrayList<>(enabledKeys);
    }
}
