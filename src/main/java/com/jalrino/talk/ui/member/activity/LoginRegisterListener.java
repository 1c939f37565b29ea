package com.jalrino.talk.ui.member.activity;

import com.jalrino.talk.ui.member.RidApi;
import com.jalrino.talk.ui.member.RidCallbacks;

public final class LoginRegisterListener implements RidApi.OptionsCallback {

    private final LoginRegisterActivity activity;
    private final int position;

    public LoginRegisterListener(LoginRegisterActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onUnavailable() {
        RidCallbacks.reportDisabled(this);
    }

    @Override
    public final void onResult(boolean available) {
        activity.onRidCapabilityResult(position, available);
    }
}
