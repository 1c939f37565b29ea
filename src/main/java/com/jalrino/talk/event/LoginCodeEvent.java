package com.jalrino.talk.event;

/** Posted when a third-party sign-in returns its authorisation code. */
public class LoginCodeEvent {

    private final String code;

    public LoginCodeEvent(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
