/*
 * Holds a content string and exposes it as the LoginCodeEvent code, so getCode and getContent
 * return the same value.
 */
package com.jalrino.talk.event;

public class ValueTextHolder implements LoginCodeEvent {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String getCode() {
        return content;
    }
}
