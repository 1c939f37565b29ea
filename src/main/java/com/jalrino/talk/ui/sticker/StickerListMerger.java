/*
 * Walks seed items and then remote items, drops nulls and repeated keys, and keeps those whose
 * classification matches the requested page. An item counts as remote only if its key is among the
 * seed keys and isRemoteOriginal accepts it.
 */
package com.jalrino.talk.ui.sticker;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

/** Pure helper for merging seed and remote sticker lists. */
public final class StickerListMerger {
    private StickerListMerger() {}
    public static <T> List<T> mergeLists(boolean remotePage, List<T> seedItems, List<T> remoteItems,
                                         Function<T, String> k,
                                         Predicate<T> isRemoteOriginal) {
        Set<String> seedKeys = new HashSet<>();
        for (T item : seedItems) if (item != null) seedKeys.add(k.apply(item));
        List<T> out = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        List<T> combined = new ArrayList<>(seedItems);
        combined.addAll(remoteItems);
        for (T item : combined) {
            if (item == null) continue;
            String key = k.apply(item);
            boolean isRemote = seedKeys.contains(key) && isRemoteOriginal.test(item);
            // seen.add runs first, so a key's first occurrence claims it even when filtered out:
            // with a seed A the predicate rejects and a remote A it accepts, remotePage true
            // returns neither.
            if (seen.add(key) && isRemote == remotePage) out.add(item);
        }
        return out;
    }
}
