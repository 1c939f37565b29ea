/*
 * Converts region codes to English and Chinese names and to a "name · CODE" label, matches regions
 * against search text, and works out a supported region from a typed phone number. matchesSearch
 * and resolveRegion both use PhoneNumberUtils.getCountryCode for a region's dialing code.
 * resolveRegion tries full libphonenumber validation first and falls back to matching dialing-code
 * prefixes.
 */
package com.jalrino.talk.utils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.List;
import java.util.Locale;

public final class PhoneRegionUtils {
	private static final PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();

	private PhoneRegionUtils() {
	}

	public static String getCountryName(String regionCode) {
		return new Locale("", regionCode).getDisplayCountry(Locale.ENGLISH);
	}

	public static String getChineseCountryName(String regionCode) {
		// These four codes get fixed names instead of the Locale's Simplified Chinese name.
		if ("CN".equals(regionCode)) {
			return "中国大陆";
		}
		if ("HK".equals(regionCode)) {
			return "中国香港";
		}
		if ("MO".equals(regionCode)) {
			return "中国澳门";
		}
		if ("AE".equals(regionCode)) {
			return "阿联酋";
		}
		return new Locale("", regionCode).getDisplayCountry(Locale.SIMPLIFIED_CHINESE);
	}

	public static String getDisplayLabel(String regionCode) {
		return getChineseCountryName(regionCode) + " · " + regionCode;
	}

	/**
	 * 国家名中文、英文、区号、地区代码都参与搜索；按空格分隔的每个词都必须匹配。
	 */
	public static boolean matchesSearch(String regionCode, String query) {
		if (query == null || query.trim().isEmpty()) {
			return true;
		}
		String searchText = (getDisplayLabel(regionCode) + " " + getCountryName(regionCode)).toLowerCase(Locale.ROOT);
		// Extra aliases let common abbreviations and other Chinese names match these three
		// regions.
		if ("AE".equals(regionCode)) {
			searchText += " 阿拉伯联合酋长国 uae";
		}
		if ("GB".equals(regionCode)) {
			searchText += " uk 英国";
		}
		if ("US".equals(regionCode)) {
			searchText += " usa 美国";
		}
		String dialingCode = String.valueOf(PhoneNumberUtils.getCountryCode(regionCode));
		for (String token : query.trim().toLowerCase(Locale.ROOT).split("\\s+")) {
			// A token made only of + and digits matches as a prefix of the dialing code once a
			// leading + or 00 is dropped. For CN (86), "+8" and "0086" match, while "+" alone
			// leaves nothing and fails. Any other token must appear as a substring of searchText.
			if (token.matches("[+0-9]+")) {
				String digitToken = token.startsWith("+") ? token.substring(1) : token.startsWith("00") ? token.substring(2) : token;
				if (digitToken.isEmpty() || !dialingCode.startsWith(digitToken)) {
					return false;
				}
			} else if (!searchText.contains(token)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 根据手机号判断所属地区。
	 *
	 * @param countryCode 手机号，可带 + 或 00 前缀
	 * @return 匹配到的受支持地区；无法唯一确定时返回 currentRegion
	 */
	public static String resolveRegion(String countryCode, String currentRegion, List<String> supportedRegions) {
		if (countryCode == null || supportedRegions == null) {
			return currentRegion;
		}

		var normalizedCountryCode = countryCode.trim().replaceAll("[\\s()\\-]", "");
		if (normalizedCountryCode.startsWith("00")) {
			normalizedCountryCode = "+" + normalizedCountryCode.substring(2);
		}

		if (normalizedCountryCode.matches("\\+[0-9]+") && normalizedCountryCode.length() <= 16) {
			try {
				// "ZZ" names no default region, so parsing succeeds only because the number
				// carries a + prefix. A valid number whose region is not supported returns
				// currentRegion, with no prefix fallback.
				Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parse(normalizedCountryCode, "ZZ");
				if (phoneNumberUtil.isValidNumber(phoneNumber)) {
					var regionCode = phoneNumberUtil.getRegionCodeForNumber(phoneNumber);
					return supportedRegions.contains(regionCode) ? regionCode : currentRegion;
				}
			} catch (NumberParseException ignored) {

			}
			var digits = normalizedCountryCode.substring(1);
			String matchedRegion = null;
			// Prefix fallback: if more than one supported region has a dialing code that starts
			// the digits, the input counts as ambiguous. For example, "+1" with both US and CA
			// supported returns currentRegion.
			for (var region : supportedRegions) {
				var regionCountryCode = String.valueOf(PhoneNumberUtils.getCountryCode(region));
				if (digits.startsWith(regionCountryCode)) {
					if (matchedRegion != null) {
						return currentRegion;
					}
					matchedRegion = region;
				}
			}
			if (matchedRegion != null) {
				return matchedRegion;
			}
		}
		return currentRegion;
	}
}
