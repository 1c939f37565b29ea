package com.jalrino.talk.ui.sticker;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Splits the sticker catalog between the pack manager's two pages. The added page lists the
 * installed packs (added and downloaded) in their installed order; the library page lists every
 * other catalog pack in catalog order.
 */
final class StickerFilter {
    private StickerFilter() {
    }

    static <T> List<T> filter(boolean addedPage, List<T> catalog, List<T> installed,
                              Function<T, String> keyOf, Predicate<T> downloaded) {
        Set<String> installedKeys = new HashSet<>();
        List<T> result = new ArrayList<>();
        for (T pack : installed) {
            if (pack != null && downloaded.test(pack)) {
                installedKeys.add(keyOf.apply(pack));
                if (addedPage) {
                    result.add(pack);
                }
            }
        }
        if (addedPage) {
            return result;
        }
        for (T pack : catalog) {
            if (pack != null && !installedKeys.contains(keyOf.apply(pack))) {
                result.add(pack);
            }
        }
        return result;
    }
}
