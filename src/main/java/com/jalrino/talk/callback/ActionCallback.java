/*
 * Single-method listener receiving an action string, whether the user triggered it, and a handler.
 */
package com.jalrino.talk.callback;

import com.tencent.soter.wrapper.wrap_callback.SoterProcessKeyPreparationResult;

public interface ActionCallback {

    void onResult(String action, boolean fromUser, SoterProcessKeyPreparationResult handler);
}
