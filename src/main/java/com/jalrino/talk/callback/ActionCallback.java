/*
 * Single-method listener receiving an action string, whether the user triggered it, and a handler.
 */
package com.jalrino.talk.callback;

import i.m.b.b.f.c;

public interface ActionCallback {

    void onResult(String action, boolean fromUser, c handler);
}
