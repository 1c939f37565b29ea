// Stand-in for Tencent SOTER's com.tencent.soter.wrapper.SoterWrapperApi (soter-wrapper,
// R8-shortened to g.l.b.b.d): a(Context, callback, params) = init, e() = isSupportSoter. Plain
// stand-in: the support probe answers "not supported" (code 2) on the main thread without any
// network, and isSupportSoter is false.
package g.l.b.b;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class d {

    /** SOTER's "not supported" process code. */
    public static final int ERR_SOTER_NOT_SUPPORTED = 2;

    private d() {
    }

    public static void a(Context context, g.l.b.b.f.b<g.l.b.b.f.d> callback, g.l.b.b.k.e params) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(
                new g.l.b.b.f.d(ERR_SOTER_NOT_SUPPORTED, "soter is not supported")));
    }

    public static boolean e() {
        return false;
    }
}
