package com.jalrino.common.util;

import android.content.res.Resources;

/**
 * dp to pixel conversion at the screen density.
 */
public class DensityUtils {

    private DensityUtils() {
    }

    /**
     * Rounds to the nearest pixel: 16dp at density 2.75 gives 44.
     */
    public static int dp2px(float dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
