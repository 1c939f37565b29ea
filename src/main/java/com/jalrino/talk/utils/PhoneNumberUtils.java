/*
 * Normalizes user-typed phone numbers with the phone number library and masks them for display.
 * formatToE164 returns an empty string for any input it rejects. Mainland mobile numbers are
 * handled specially and come back as bare 11-digit national numbers. Other accepted mobiles come
 * back in E.164 form, and every other number whose region is CN is rejected.
 */
package com.jalrino.talk.utils;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

public final class PhoneNumberUtils {

    private static final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

    private PhoneNumberUtils() {
    }

    public static String formatToE164(String number, String regionCode) {
        if (number == null || regionCode == null || !isSupportedRegion(regionCode)) {
            return "";
        }
        // Spaces, parentheses and hyphens are stripped and a leading 00 becomes +; e.g. '(+86)
        // 138-0000-0000' becomes '+8613800000000', which the +86 branch below cuts to
        // '13800000000'.
        String normalized = number.trim().replaceAll("[\\s()\\-]", "");
        if (normalized.startsWith("00")) {
            normalized = "+" + normalized.substring(2);
        }
        if (!normalized.matches("\\+?[0-9]+")) {
            return "";
        }

        // Mainland mobile numbers are kept without country code
        if ("CN".equals(regionCode) && normalized.matches("1[0-9]{10}")) {
            return normalized;
        }

        if (normalized.matches("\\+861[0-9]{10}")) {
            return normalized.substring(3);
        }

        try {
            Phonenumber.PhoneNumber number1 = phoneUtil.parse(normalized, regionCode);
            String numberRegion = phoneUtil.getRegionCodeForNumber(number1);
            if (number1.hasExtension() || !phoneUtil.isValidNumber(number1)
                    || !isSupportedRegion(numberRegion)) {
                return "";
            }
            PhoneNumberUtil.PhoneNumberType type = phoneUtil.getNumberType(number1);
            if (type != PhoneNumberUtil.PhoneNumberType.MOBILE
                    && type != PhoneNumberUtil.PhoneNumberType.FIXED_LINE_OR_MOBILE) {
                return "";
            }
            // A number typed without + must belong to the region the caller chose, so a bare
            // national number is not accepted under some other country.
            if (!normalized.startsWith("+") && !regionCode.equals(numberRegion)) {
                return "";
            }
            if ("CN".equals(numberRegion)) {
                return "";
            }
            return phoneUtil.format(number1, PhoneNumberUtil.PhoneNumberFormat.E164);
        } catch (Exception ignored) {
            return "";
        }
    }

    public static String maskPhone(String phone) {
        if (phone == null || phone.length() < 7) return "";
        String mobile = phone.startsWith("+") ? phone : "+86 " + phone;
        // Characters kept before the mask are 7 for an added '+86 ' prefix and 4 otherwise; e.g.
        // '13800000000' becomes '+86 138 **** 0000'.
        int start = Math.min(mobile.length() - 4, mobile.startsWith("+86 ") ? 7 : 4);
        return mobile.substring(0, start) + " **** " + mobile.substring(mobile.length() - 4);
    }

    public static boolean isSupportedRegion(String r) {
        return r != null && phoneUtil.getSupportedRegions().contains(r);
    }

    public static int getCountryCode(String regionCode) {
        return phoneUtil.getCountryCodeForRegion(regionCode);
    }

}
