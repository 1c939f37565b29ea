/*
 * Null and empty keys are ignored, and re-adding a key leaves its first position unchanged.
 */
package com.jalrino.talk.ui.sticker;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/** Thread-safe insertion-ordered sticker key set. */
public final class StickerKeySet {
    private final Set<String> keys = new LinkedHashSet<>();
    public synchronized void add(String key) { if (key != null && !key.isEmpty()) keys.add(key); }
    public synchronized int size() { return keys.size(); }
    public interface StringRemover { boolean remove(String key); }
    /**
     * Iterates a copy so keys can be removed mid-loop; the remover runs while the lock is held,
     * and include false skips everything.
     */
    public synchronized void removeMatching(boolean include, StringRemover remover) {
        if (!include) return;
        for (String key : new ArrayList<>(keys)) {
            if (remover.remove(key)) keys.remove(key);
        }
    }
}
