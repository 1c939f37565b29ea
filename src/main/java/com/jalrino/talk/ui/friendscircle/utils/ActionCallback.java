package com.jalrino.talk.ui.friendscircle.utils;

/**
 * 异步回调
 */
public interface ActionCallback {
    /**
     * 事件开始回调
     */
     void onBegin();

    /**
     * 事件结束回调
     */
    void onFinish();
}
