package com.jalrino.talk.utils;

/** Phone number rules per region, from {@link PhoneNumberUtils} (libphonenumber). */
final class PhoneNumbers {

    private PhoneNumbers() {
    }

    static boolean isSupported(String region) {
        return PhoneNumberUtils.isSupportedRegion(region);
    }

    /** The number in E.164 form for the region, or "" when it does not parse. */
    static String normalize(String number, String region) {
        return PhoneNumberUtils.formatToE164(number, region);
    }

    static int dialCode(String region) {
        return PhoneNumberUtils.getCountryCode(region);
    }
}
