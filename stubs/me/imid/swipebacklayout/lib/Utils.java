// Stand-in for SwipeBackLayout's me.imid.swipebacklayout.lib.Utils:
// switches an activity's window between translucent (so the activity below shows while swiping) and
// opaque, through the platform's hidden Activity methods; does nothing where they are unavailable.
package me.imid.swipebacklayout.lib;

import android.app.Activity;

import java.lang.reflect.Method;

public final class Utils {

    private Utils() {
    }

    public static void convertActivityFromTranslucent(Activity activity) {
        try {
            Method method = Activity.class.getDeclaredMethod("convertFromTranslucent");
            method.setAccessible(true);
            method.invoke(activity);
        } catch (Throwable ignored) {
        }
    }

    public static void convertActivityToTranslucent(Activity activity) {
        try {
            Class<?> listener = null;
            for (Class<?> c : Activity.class.getDeclaredClasses()) {
                if (c.getSimpleName().contains("TranslucentConversionListener")) {
                    listener = c;
                }
            }
            if (listener == null) {
                return;
            }
            Method method = Activity.class.getDeclaredMethod("convertToTranslucent", listener,
                    android.app.ActivityOptions.class);
            method.setAccessible(true);
            method.invoke(activity, null, null);
        } catch (Throwable ignored) {
        }
    }
}
