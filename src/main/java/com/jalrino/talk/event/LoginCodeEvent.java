package com.jalrino.talk.event;

/** Posted when a third-party sign-in returns its authorisation code (as a ValueTextHolder). */
public interface LoginCodeEvent {

    String getCode();
}
