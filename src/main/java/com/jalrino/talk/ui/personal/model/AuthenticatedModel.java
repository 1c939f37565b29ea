package com.jalrino.talk.ui.personal.model;

/**
 * One title/value row of the real-name details list (for example "姓名" and the masked name).
 */
public class AuthenticatedModel {
    private String title;
    private String value;

    public AuthenticatedModel(String title, String value) {
        this.title = title;
        this.value = value;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }
}
