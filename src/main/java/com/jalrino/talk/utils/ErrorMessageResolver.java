package com.jalrino.talk.utils;

import android.content.Context;

/**
 * Turns a numeric result code from the IM / server callbacks into the message shown to the user,
 * using the code table of {@link ErrorMessages}. One shared instance; the context argument of the
 * accessors is accepted for the callers' convenience and not kept.
 */
public class ErrorMessageResolver {

    private static final ErrorMessageResolver INSTANCE = new ErrorMessageResolver();

    private ErrorMessageResolver() {
    }

    public static ErrorMessageResolver getInstance(Context context) {
        return INSTANCE;
    }

    public static ErrorMessageResolver from(Context context) {
        return INSTANCE;
    }

    public static ErrorMessageResolver get(Context context) {
        return INSTANCE;
    }

    public static ErrorMessageResolver of(Context context) {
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
