/*
 * Remembers the last markdown string and text size so a view can detect a repeated request;
 * clear() makes the next request never match.
 */
package com.jalrino.talk.ui.cxim.markdown;

final class LastRequest {
    private String query;
    private float size;

    boolean matches(String value, float textSize) {
        return query != null && query.equals(value) && Float.compare(size, textSize) == 0;
    }

    void store(String value, float textSize) {
        query = value;
        size = textSize;
    }

    void clear() {
        query = null;
    }
}
