package com.jalrino.common.baserx;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Per-screen bookkeeping of bus receivers and Rx subscriptions: everything registered through one
 * RxManager is released together by clear(), which the base screens call when they are destroyed.
 */
public class RxManager {

    private final RxBus mRxBus = RxBus.getInstance();
    private final List<Object> mTags = new ArrayList<>();
    private final List<RxBus.Receiver> mReceivers = new ArrayList<>();
    private final List<Subscription> mSubscriptions = new ArrayList<>();

    /**
     * Calls action1 on the main thread with the content of every event posted under eventName,
     * until clear().
     */
    public <T> void on(String eventName, final Action1<T> action1) {
        RxBus.Receiver receiver = new RxBus.Receiver() {
            @SuppressWarnings("unchecked")
            @Override
            public void onEvent(Object content) {
                action1.call((T) content);
            }
        };
        synchronized (this) {
            mTags.add(eventName);
            mReceivers.add(receiver);
        }
        mRxBus.register(eventName, receiver);
    }

    public <T> void subscribe(String eventName, Action1<T> action1) {
        on(eventName, action1);
    }

    /**
     * Keeps the subscription so clear() ends it.
     */
    public synchronized void add(Subscription m) {
        if (m != null) {
            mSubscriptions.add(m);
        }
    }

    public void post(Object tag, Object content) {
        mRxBus.post(tag, content);
    }

    public void clear() {
        List<Object> tags;
        List<RxBus.Receiver> receivers;
        List<Subscription> subscriptions;
        synchronized (this) {
            tags = new ArrayList<>(mTags);
            receivers = new ArrayList<>(mReceivers);
            subscriptions = new ArrayList<>(mSubscriptions);
            mTags.clear();
            mReceivers.clear();
            mSubscriptions.clear();
        }
        for (int i = 0; i < tags.size(); i++) {
            mRxBus.unregister(tags.get(i), receivers.get(i));
        }
        for (Subscription subscription : subscriptions) {
            if (!subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }
    }
}
