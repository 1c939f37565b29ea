/*
 * Returns width over height as a whole number, with non-negative spacing added to both and the
 * result kept from 1 to 5; sizes that are not positive give 1.
 */
package com.jalrino.talk.ui.design;

public final class RatioUtils {
    private RatioUtils() {
    }

    public static int clampRatio(int width, int height, int spacing) {
        if (height <= 0 || width <= 0) return 1;
        return Math.max(1, Math.min(5, (width + Math.max(0, spacing)) / (height + Math.max(0, spacing))));
    }
}
