package com.jalrino.talk.utils;

import java.util.List;

/** Region labels and region detection for the phone number field, from {@link PhoneRegionUtils}. */
final class PhoneFormatter {

    private PhoneFormatter() {
    }

    /** The supported region a typed international number belongs to, otherwise the current one. */
    static String detectRegion(String text, String currentRegion, List<String> regions) {
        return PhoneRegionUtils.resolveRegion(text, currentRegion, regions);
    }

    /** The region's Chinese name. */
    static String displayName(String region) {
        return PhoneRegionUtils.getChineseCountryName(region);
    }

    /** The compact label: the dial code, e.g. "+86". */
    static String shortLabel(String region) {
        return "+" + PhoneNumberUtils.getCountryCode(region);
    }
}
