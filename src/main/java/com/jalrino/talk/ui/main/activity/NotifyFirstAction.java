/*
 * Captures a notification's content bean, title, body, link text, enabled flag, timestamp and item
 * list, so that a later emission can pass them to MainActivity.onNotifyFirst together with the
 * emitted Boolean. The action holds only these final fields and does nothing else.
 */
package com.jalrino.talk.ui.main.activity;

import com.jalrino.talk.bean.WebRtcNotificationEntity;

import java.util.List;

import rx.functions.Action1;

public final class NotifyFirstAction implements Action1 {
    private final MainActivity mainActivity;
    private final WebRtcNotificationEntity.ContentBean contentBean;
    private final String titleText, contentText, urlText;
    private final boolean enabled;
    private final long timestamp;
    private final List items;

    public NotifyFirstAction(MainActivity mainActivity, WebRtcNotificationEntity.ContentBean contentBean, String titleText, String contentText, String urlText, boolean enabled, long timestamp, List items) {
        this.mainActivity = mainActivity;
        this.contentBean = contentBean;
        this.titleText = titleText;
        this.contentText = contentText;
        this.urlText = urlText;
        this.enabled = enabled;
        this.timestamp = timestamp;
        this.items = items;
    }

    /**
     * The emitted value is cast to Boolean, so an emission of any other type throws
     * ClassCastException, and a null emission reaches onNotifyFirst as null.
     */
    @Override
    public final void call(Object obj) {
        mainActivity.onNotifyFirst(contentBean, titleText, contentText, urlText, enabled, timestamp, items, (Boolean) obj);
    }
}
