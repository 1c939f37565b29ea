package com.jalrino.common.baserx;

/**
 * The RxManager that activities and the application hold; put is its other name for post.
 */
public class CodeStore extends RxManager {

    public void put(Object tag, Object content) {
        post(tag, content);
    }
}
