package com.jalrino.talk.utils;

import android.content.Context;

/**
 * Turns a numeric result code from the IM / server callbacks into the message shown to the user,
 * using the code table of {@link ErrorMessages}. One shared instance; the context argument of the
 * accessors is accepted for the callers' convenience and not kept.
 */
public class ErrorMessageProvider {

    private static final ErrorMessageProvider INSTANCE = new ErrorMessageProvider();

    private ErrorMessageProvider() {
    }

    public static ErrorMessageProvider getInstance(Context context) {
        return INSTANCE;
    }

    public static ErrorMessageProvider from(Context context) {
        return INSTANCE;
    }

    public static ErrorMessageProvider get(Context context) {
        return INSTANCE;
    }

    public static ErrorMessageProvider of(Context context) {
        return INSTANCE;
    }

    /** Never null; unknown codes give the generic text with the code appended. */
    public String getMessage(int code) {
        return ErrorMessages.messageForCode(code);
    }

    public String getErrorMessage(int code) {
        return getMessage(code);
    }

    public String resolve(int code) {
        return getMessage(code);
    }

    public String messageFor(int code) {
        return getMessage(code);
    }
}
