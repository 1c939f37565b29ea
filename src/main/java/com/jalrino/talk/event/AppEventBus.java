package com.jalrino.talk.event;

import org.greenrobot.eventbus.EventBus;

/** The app-wide event bus: the default EventBus. */
public class AppEventBus {

    private AppEventBus() {
    }

    public static EventBus getDefault() {
        return EventBus.getDefault();
    }
}
