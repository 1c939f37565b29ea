package com.jalrino.common.baserx;

import rx.Subscription;

/**
 * The RxManager that activities and the application hold; put and a are its other names for
 * post and add.
 */
public class CodeStore extends RxManager {

    public void put(Object tag, Object content) {
        post(tag, content);
    }

    public void a(Subscription m) {
        add(m);
    }
}
