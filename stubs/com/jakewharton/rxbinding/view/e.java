// Stand-in for RxBinding 1.x's RxView under its R8-shortened name com.jakewharton.rxbinding.view.e:
// e(View) = clicks(View).
package com.jakewharton.rxbinding.view;

import android.view.View;

import rx.Observable;

public final class e {
    private e() {
    }

    public static Observable<Void> e(View view) {
        return RxView.clicks(view);
    }
}
