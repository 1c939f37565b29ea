// Stand-in for RxBinding 1.x's com.jakewharton.rxbinding.widget.RxTextView
// (com.jakewharton.rxbinding:rxbinding): text changes of a TextView as an rx Observable.
package com.jakewharton.rxbinding.widget;

import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

public final class RxTextView {
    private RxTextView() {
    }

    /** Emits the current text at once, then the text after every change, while subscribed. */
    public static Observable<CharSequence> textChanges(final TextView view) {
        return Observable.create(new Observable.OnSubscribe<CharSequence>() {
            @Override
            public void call(final Subscriber<? super CharSequence> subscriber) {
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    throw new IllegalStateException("Expected to be called on the main thread but was "
                            + Thread.currentThread().getName());
                }
                final TextWatcher watcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (!subscriber.isUnsubscribed()) subscriber.onNext(s);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                };
                view.addTextChangedListener(watcher);
                subscriber.add(new Subscription() {
                    boolean done;

                    @Override
                    public void unsubscribe() {
                        done = true;
                        view.removeTextChangedListener(watcher);
                    }

                    @Override
                    public boolean isUnsubscribed() {
                        return done;
                    }
                });
                subscriber.onNext(view.getText());
            }
        });
    }
}
