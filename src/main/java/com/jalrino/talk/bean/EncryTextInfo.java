/*
 * Pairs two strings, firstText and secondText, with plain getters and setters; nothing here
 * checks, joins or decodes them, and each is null until set.
 */
package com.jalrino.talk.bean;

/** An encrypted-text entry of an encrypted message list. */
public class EncryTextInfo {
    private String firstText;
    private String secondText;

    public String getFirstText() {
        return firstText;
    }

    public void setFirstText(String firstText) {
        this.firstText = firstText;
    }

    public String getSecondText() {
        return secondText;
    }

    public void setSecondText(String secondText) {
        this.secondText = secondText;
    }
}
