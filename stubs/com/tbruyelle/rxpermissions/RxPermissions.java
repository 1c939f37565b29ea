// Stand-in for RxPermissions 0.9.x's com.tbruyelle.rxpermissions.RxPermissions
// (com.tbruyelle.rxpermissions:rxpermissions): a run-time permission request as an rx Observable.
// Subscribing checks the permissions; missing ones are asked for through the activity's permission
// request (a headless fragment receives the answer). It emits true only when all are granted.
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class RxPermissions {
    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public Observable<Boolean> request(final String... permissions) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(final Subscriber<? super Boolean> subscriber) {
                List<String> missing = new ArrayList<>();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    for (String permission : permissions) {
                        if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                            missing.add(permission);
                        }
                    }
                }
                // Given no permissions at all, this emits true; the library instead throws
                // IllegalArgumentException, since it requires at least one permission.
                if (missing.isEmpty()) {
                    deliver(subscriber, true);
                    return;
                }
                RxPermissionsFragment.of(activity).request(missing.toArray(new String[0]),
                        new RxPermissionsFragment.Callback() {
                            @Override
                            public void onResult(String[] asked, int[] grantResults) {
                                boolean all = asked.length > 0;
                                for (int result : grantResults) {
                                    if (result != PackageManager.PERMISSION_GRANTED) all = false;
                                }
                                deliver(subscriber, all);
                            }
                        });
            }
        });
    }

    private static void deliver(Subscriber<? super Boolean> subscriber, boolean granted) {
        if (subscriber.isUnsubscribed()) return;
        subscriber.onNext(granted);
        subscriber.onCompleted();
    }
}
