// Stand-in for an unidentified in-house module's common.ui.screen.ScreenSize: the width of an
// activity's display in pixels.
package common.ui.screen;

import android.app.Activity;
import android.util.DisplayMetrics;

public final class ScreenSize {

    private final Activity activity;

    private ScreenSize(Activity activity) {
        this.activity = activity;
    }

    public static ScreenSize with(Activity activity) {
        return new ScreenSize(activity);
    }

    public int getWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }
}
