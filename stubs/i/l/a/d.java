// Stand-in for RxPermissions 0.9.x's RxPermissions under its R8-shortened name i.l.a.d
// (c(String...) = request).
package i.l.a;

import android.app.Activity;

import com.tbruyelle.rxpermissions.RxPermissions;

public class d extends RxPermissions {
    public d(Activity activity) {
        super(activity);
    }
}
