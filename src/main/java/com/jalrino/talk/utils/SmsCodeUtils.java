package com.jalrino.talk.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The verification-code helper of SmsReceiver: extractCode(body) takes the code out of an SMS text
 * and a CodeListener receives it.
 */
public final class SmsCodeUtils {

    /** Receives the code of a fresh SMS, leading zeros kept, or "-1" when its text carries none. */
    public interface CodeListener {
        void call(String code);
    }

    private static final Pattern CODE = Pattern.compile("(?<!\\d)(\\d{4,6})(?!\\d)");

    private SmsCodeUtils() {
    }

    /** The first run of 4 to 6 digits in the text, or null when there is none. */
    public static String extractCode(String body) {
        if (body == null) return null;
        Matcher matcher = CODE.matcher(body);
        return matcher.find() ? matcher.group(1) : null;
    }
}
