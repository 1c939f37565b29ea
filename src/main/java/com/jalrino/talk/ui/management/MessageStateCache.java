/*
 * Keeps the newest state per conversation and message, where a state only moves forward with a
 * larger MID, "deleted" is final, and a hidden mark is kept apart and shown unless the message is
 * deleted.
 */
package com.jalrino.talk.ui.management;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 按会话与消息记录的状态缓存：状态只随更大的 MID 更新，隐藏标记单独记录。
 */
public final class MessageStateCache {
    private final Map<String, Long> maxMids = new HashMap<>();
    private final Map<String, String> states = new HashMap<>();
    private final Set<String> hiddenKeys = new HashSet<>();

    /**
     * The conversation length is prefixed so pairs cannot collide: ("ab","1") gives "2:ab1" and
     * ("a","b1") gives "1:ab1".
     */
    private String makeKey(String conv, String msgId) {
        return conv.length() + ":" + conv + msgId;
    }

    /**
     * Returns true only when something changed. "hidden" just adds the mark. An update is rejected
     * when the stored state is "deleted", when "active" meets a hidden mark or a non-active state,
     * when the MID is not above the last one (the first MID must be at least 0), or when the
     * status is unknown.
     */
    public synchronized boolean updateState(String conv, String msgId, long mid,
                                            String status) {
        String key = makeKey(conv, msgId);
        if ("hidden".equals(status)) {
            return hiddenKeys.add(key);
        }
        if ("deleted".equals(states.get(key))) {
            return false;
        }
        if ("active".equals(status) && hiddenKeys.contains(key)) {
            return false;
        }
        long previous = maxMids.containsKey(key) ? maxMids.get(key) : -1L;
        if (mid <= previous) {
            return false;
        }
        String state = states.containsKey(key)
                ? states.get(key) : "active";
        if (!"active".equals(state)
                && "active".equals(status)) {
            return false;
        }
        if (!"active".equals(status)
                && !"recalled".equals(status)
                && !"deleted".equals(status)
                && !"hidden".equals(status)) {
            return false;
        }
        maxMids.put(key, mid);
        states.put(key, status);
        return true;
    }

    public synchronized String getState(String conv, String msgId) {
        String key = makeKey(conv, msgId);
        String state = states.containsKey(key)
                ? states.get(key) : "active";
        if (!"deleted".equals(state) && hiddenKeys.contains(key)) {
            return "hidden";
        }
        return state;
    }
}
