// Stand-in for an unidentified obfuscated screen helper (i.p.a.a): a(context) wraps a context and
// b() gives the screen width in pixels.
package i.p.a;

import android.content.Context;

public final class a {

    private final Context context;

    private a(Context context) {
        this.context = context;
    }

    public static a a(Context context) {
        return new a(context);
    }

    public int b() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
