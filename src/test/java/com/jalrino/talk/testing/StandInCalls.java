package com.jalrino.talk.testing;

import com.google.gson.JsonObject;

/**
 * Calls the stand-in's app API directly, the way another phone or the other party sees the server:
 * to read the state that the app's actions left there, or to play a party the app does not contain
 * (the billing provider's paid notice).
 */
public final class StandInCalls {
    private StandInCalls() {
    }

    public static JsonObject post(StandIn standIn, String call, String form) throws Exception {
        return StandInAccount.post(standIn, call, form);
    }

    /** The reply as text, or "" when the call failed. */
    public static String text(StandIn standIn, String call, String form) {
        try {
            return post(standIn, call, form).toString();
        } catch (Exception e) {
            return "";
        }
    }
}
