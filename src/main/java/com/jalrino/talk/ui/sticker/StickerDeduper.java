/*
 * A static helper with one method that builds a new list and never changes the list it is given.
 */
package com.jalrino.talk.ui.sticker;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

/**
 * Keeps the first entry for each key, in the original order.
 */
final class StickerDeduper {
    private StickerDeduper() {
    }

    /**
     * Set.add returns false for a key already seen, which marks a repeat. Keys are compared by
     * equals, so a null key is kept once. For items a1, b, a2 keyed "a", "b", "a", the result is
     * a1, b.
     */
    static <T> List<T> dedupe(List<T> items, Function<T, String> keyOf) {
        Set<String> seen = new HashSet<>();
        List<T> result = new ArrayList<>();
        for (T item : items) {
            if (seen.add(keyOf.apply(item))) {
                result.add(item);
            }
        }
        return result;
    }
}
