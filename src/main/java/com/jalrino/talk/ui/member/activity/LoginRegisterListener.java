/*
 * Delivers a RID options answer to a LoginActivity, together with the list position given to the
 * constructor.
 */
package com.jalrino.talk.ui.member.activity;

import com.jalrino.talk.ui.member.RidApi;
import com.jalrino.talk.ui.member.RidCallbacks;

public final class LoginRegisterListener implements RidApi.OptionsCallback {

    private final LoginActivity activity;
    private final int position;

    public LoginRegisterListener(LoginActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onUnavailable() {
        // Nothing reaches the activity from this branch; only RidCallbacks receives this listener.
        RidCallbacks.reportDisabled(this);
    }

    @Override
    public final void onResult(boolean available) {
        activity.onRidCapabilityChecked(position, available);
    }
}
