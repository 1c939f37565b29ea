package com.jalrino.talk.utils;

import android.content.Context;

/**
 * Turns a numeric result code from the IM / server callbacks into the message shown to the user,
 * using the code table of {@link ErrorMessages}. One shared instance; the context argument of the
 * accessors is accepted for the callers' convenience and not kept.
 */
public class ErrorMessageHelper {

    private static final ErrorMessageHelper INSTANCE = new ErrorMessageHelper();

    private ErrorMessageHelper() {
    }

    public static ErrorMessageHelper getInstance(Context context) {
        return INSTANCE;
    }

    public static ErrorMessageHelper from(Context context) {
        return INSTANCE;
    }

    public static ErrorMessageHelper get(Context context) {
        return INSTANCE;
    }

    public static ErrorMessageHelper of(Context context) {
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
