// Stand-in for RxPermissions 0.9.x's RxPermissions under its R8-shortened name g.k.a.d. It extends
// i.l.a.d (the same class under another build's name) because the app hands one to code typed
// with the other.
package g.k.a;

import android.app.Activity;

public class d extends i.l.a.d {
    public d(Activity activity) {
        super(activity);
    }
}
