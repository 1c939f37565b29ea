package com.netease.nim.uikit.glide;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public class ImageLoaderUtils {

    /**
     * False when the context belongs to an activity that is finishing or destroyed, so no image
     * request should be started for it; true for any other context.
     */
    public static boolean assertValidRequest(Context context) {
        if (context == null) {
            return false;
        }
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                return !activity.isFinishing() && !activity.isDestroyed();
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return true;
    }
}
