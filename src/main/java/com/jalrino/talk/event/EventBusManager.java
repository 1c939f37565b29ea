/*
 * Wraps the default greenrobot EventBus and records, for each subscriber, the classes passed when
 * it registered. Registration goes to EventBus first and then to the map. unsubscribe and
 * unsubscribeAll unregister only subscribers that the map holds. Posting goes straight to
 * EventBus. Instances made with the public constructor keep separate maps but share the same
 * default bus.
 */
package com.jalrino.talk.event;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventBusManager {
    private static volatile EventBusManager instance;
    /**
     * Keyed by subscriber; each registerSubscriber call adds one entry to that subscriber's list,
     * so the list can hold the same class more than once.
     */
    private final Map<Object,List<Class<?>>> registrations;

    public EventBusManager() {
        registrations = new HashMap<>();
    }

    /**
     * Double-checked locking; the volatile field makes the constructed instance visible to other
     * threads once it is assigned.
     */
    public static EventBusManager getInstance() {
        if (instance == null) {
            synchronized (EventBusManager.class) {
                if (instance == null) {
                    instance = new EventBusManager();
                }
            }
        }
        return instance;
    }

    /**
     * EventBus.register throws if the subscriber is already registered. Because that call runs
     * before the map update, a repeated registration leaves the map unchanged.
     */
    public synchronized void registerSubscriber(Object subscriber,Class class_) {
        EventBus.getDefault().register(subscriber);
        List<Class<?>> classList=registrations.computeIfAbsent(subscriber, k -> new ArrayList<>());
        classList.add(class_);
    }

    /**
     * True if EventBus.isRegistered reports the subscriber, or if the local map holds it.
     */
    public synchronized boolean isRegistered(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            return true;
        }
        return registrations.containsKey(subscriber);
    }

    /**
     * Only subscribers recorded in the map are passed to EventBus.unregister. Others are left alone.
     */
    public synchronized void unsubscribe(Object subscriber) {
        if (registrations.containsKey(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
            registrations.remove(subscriber);
        }
    }

    /**
     * Passes every recorded subscriber to EventBus.unregister, then empties the map.
     */
    public synchronized void unsubscribeAll() {
        for (Object subscriber :registrations.keySet()) {
            EventBus.getDefault().unregister(subscriber);
        }
        registrations.clear();
    }

    /**
     * Not synchronized; posting does not touch the registration map.
     */
    public void postEvent(Object event) {
        EventBus.getDefault().post(event);
    }

    public void postStickyEvent(Object event) {
        EventBus.getDefault().postSticky(event);
    }
}
