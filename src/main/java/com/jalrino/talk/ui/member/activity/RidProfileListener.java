/*
 * Passes the result of a RID availability check to a RidProfileActivity, together with the user id
 * captured at construction.
 */
package com.jalrino.talk.ui.member.activity;

import com.jalrino.talk.ui.member.RidApi;
import com.jalrino.talk.ui.member.RidCallbacks;

public final class RidProfileListener implements RidApi.OptionsCallback {

    private final RidProfileActivity activity;
    private final long userId;

    public RidProfileListener(RidProfileActivity activity, long userId) {
        this.activity = activity;
        this.userId = userId;
    }

    @Override
    public void onUnavailable() {
        // This branch never calls the activity; the listener itself goes to RidCallbacks.
        RidCallbacks.reportDisabled(this);
    }

    @Override
    public final void onResult(boolean available) {
        activity.onAvailabilityChecked(userId, available);
    }
}
