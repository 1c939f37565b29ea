/*
 * Works out how many items of a fixed size, with gaps between them, fit across a width, giving
 * between one and five columns.
 */
package com.jalrino.talk.ui.design;

public final class GridSpanCalculator {
    private GridSpanCalculator() {
    }

    public static int computeGridSpan(int availableWidth, int itemSizePx, int itemGapPx) {
        if (itemSizePx <= 0 || availableWidth <= 0) {
            return 1;
        }
        int padding = Math.max(0, itemGapPx);
        int extent = itemSizePx + padding;
        // The width gets one extra gap because the last item has no gap after it, e.g. width 330,
        // size 100, gap 10 gives 340 / 110 = 3.
        return Math.max(1, Math.min(5, (availableWidth + padding) / extent));
    }
}
