/*
 * Reduces a phone string to an eleven-digit number starting with 1, or to null when it does not
 * fit.
 */
package com.jalrino.talk.utils;

/**
 * Normalizes Chinese mainland phone numbers after redundant region or separator characters are removed.
 */
public final class PhoneNumberNormalizer {
    private PhoneNumberNormalizer() {
    }

    /**
     * Accepts the local mainland mobile-number form and its `+86` or `86` country-code wrapping.
     */
    public static String normalizePhone(String phone) {
        if (phone == null) return null;
        String v = phone.replaceAll("[\\s\\-()]", "");
        if (v.startsWith("+86")) v = v.substring(3);
        else if (v.startsWith("86") && v.length() == 13) v = v.substring(2);
        return v.matches("1\\d{10}") ? v : null;
    }
}
