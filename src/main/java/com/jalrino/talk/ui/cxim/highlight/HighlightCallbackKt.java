/*
 * Helpers that hand a highlight callback its result; notifyFailure passes the message straight to
 * onFailure.
 */
package com.jalrino.talk.ui.cxim.highlight;

public final class HighlightCallbackKt {
    public static void notifyPair(final HighlightRequest.HighlightCallback callback, final String name, final String text) {
    }

    public static void notifyFailure(final HighlightRequest.HighlightCallback callback, final String message) {
        callback.onFailure(message);
    }
}
