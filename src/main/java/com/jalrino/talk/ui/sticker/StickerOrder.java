/*
 * Reorders a list so the element whose key equals PINNED_PACK_KEY comes first, leaving the rest in
 * order.
 */
package com.jalrino.talk.ui.sticker;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/** 统一表情列表展示顺序：固定的表情包排在最前。 */
public final class StickerOrder {
    public static final String PINNED_PACK_KEY = "basic_planet_20261023";

    private StickerOrder() {}

    public static <T> List<T> moveToFront(List<T> source, Function<T, String> keyOf) {
        List<T> ordered = new ArrayList<>(source);
        for (int i = 0; i < ordered.size(); i++) {
            if (!PINNED_PACK_KEY.equals(keyOf.apply(ordered.get(i)))) continue;
            // Only the first match moves; [a,P,b] becomes [P,a,b], and a list without it returns
            // as an unchanged copy.
            if (i > 0) ordered.add(0, ordered.remove(i));
            break;
        }
        return ordered;
    }
}
