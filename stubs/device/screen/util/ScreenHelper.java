// Stand-in for an unidentified in-house module's device.screen.util.ScreenHelper: the screen width
// in pixels for a context.
package device.screen.util;

import android.content.Context;

public final class ScreenHelper {

    private final Context context;

    private ScreenHelper(Context context) {
        this.context = context;
    }

    public static ScreenHelper from(Context context) {
        return new ScreenHelper(context);
    }

    public int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
