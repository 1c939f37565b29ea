/*
 * Reports the RID entry as disabled to an options callback.
 */
package com.jalrino.talk.ui.member;

public final class RidCallbacks {

    public static void reportDisabled(RidApi.OptionsCallback callback) {
        callback.onResult(false);
    }
}
