// Stand-in for RxBinding 1.x's com.jakewharton.rxbinding.view.RxView
// (com.jakewharton.rxbinding:rxbinding): click events of a view as an rx Observable.
// e(View) is clicks under the name the app's other build uses.
package com.jakewharton.rxbinding.view;

import android.os.Looper;
import android.view.View;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

public final class RxView {
    private RxView() {
    }

    /** Emits null on each click while subscribed; takes over the view's OnClickListener. */
    public static Observable<Void> clicks(final View view) {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(final Subscriber<? super Void> subscriber) {
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    throw new IllegalStateException("Expected to be called on the main thread but was "
                            + Thread.currentThread().getName());
                }
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!subscriber.isUnsubscribed()) subscriber.onNext(null);
                    }
                });
                subscriber.add(new Subscription() {
                    boolean done;

                    @Override
                    public void unsubscribe() {
                        done = true;
                        view.setOnClickListener(null);
                    }

                    @Override
                    public boolean isUnsubscribed() {
                        return done;
                    }
                });
            }
        });
    }

    public static Observable<Void> e(View view) {
        return clicks(view);
    }
}
