/*
 * Integer helpers for tab sizing; cappedOffset(30, 12) gives 18, while cappedOffset(5, 12) stays
 * at the floor 6.
 */
package com.jalrino.talk.ui.main;

final class LayoutMath {

    private LayoutMath() {}

    static int maxHeight(int existingMax, int minHeight, int iconHeight, int gap, int textHeight) {
        return Math.max(existingMax, minHeight + iconHeight + gap + textHeight);
    }

    static int cappedOffset(int measurement, int overlap) {
        return Math.max(overlap / 2, measurement - overlap);
    }
}
