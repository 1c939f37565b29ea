// Stand-in for an unidentified in-house screen helper (i.p.a, class name shortened in the code):
// of(context) wraps a context and getScreenWidth() gives the screen width in pixels.
package i.p.a;

import android.content.Context;

public final class ScreenInfo {

    private final Context context;

    private ScreenInfo(Context context) {
        this.context = context;
    }

    public static ScreenInfo of(Context context) {
        return new ScreenInfo(context);
    }

    public int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
