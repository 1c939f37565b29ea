package com.jalrino.talk.utils;

/** Formats a contact's phone number for an SMS invitation. */
public final class PhoneNumberFormatter {

    private PhoneNumberFormatter() {
    }

    /** The eleven-digit mainland mobile number, or null when the text is not one. */
    public static String format(String phone) {
        return PhoneNumberNormalizer.normalizePhone(phone);
    }
}
