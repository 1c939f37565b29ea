/*
 * Static helpers for the phone-region list. They provide a built-in code list, a filter that turns
 * raw codes into a deduplicated list headed by CN, a fallback to CN for a choice that is not in
 * the list, and the 24-hour freshness test used by the region cache.
 */
package com.jalrino.talk.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** 用户输入手机号时使用的国家列表。 */
public final class RegionUtil {
    public static final long ONE_DAY_MILLIS = 24L * 60L * 60L * 1000L;
    public static final List<String> COUNTRY_CODES = Collections.unmodifiableList(Arrays.asList("CN",
            "HK", "MO", "SG", "MY", "US", "CA", "AU", "NZ", "GB", "JP", "KR", "TH", "ID",
            "PH", "VN", "AE", "DE", "FR", "NL", "CH", "ES", "IT"));

    private RegionUtil() { }

    /** 拼装一份排除重复项的国家列表，同时保证中国永远排在首位。 */
    public static List<String> buildRegionList(List<String> remoteCodes) {
        // LinkedHashSet keeps first-seen order and ignores repeats. For example, ["US","CN","US"]
        // gives ["CN","US"] when isSupportedRegion accepts US, and null input gives only ["CN"].
        Set<String> regions = new LinkedHashSet<>();
        regions.add("CN");
        if (remoteCodes != null) {
            for (String code : remoteCodes) {
                if (PhoneNumberUtils.isSupportedRegion(code)) {
                    regions.add(code);
                }
            }
        }
        return Collections.unmodifiableList(new ArrayList<>(regions));
    }

    /** 所选地区不在可用列表中时返回 CN。 */
    public static String regionOrDefault(String selectedRegion, List<String> availableRegions) {
        // Throws if availableRegions is null; a null selectedRegion simply falls back to "CN"
        // unless the list contains null.
        return availableRegions.contains(selectedRegion) ? selectedRegion : "CN";
    }

    /** 以最后一次地区同步的时间判断列表是否尚在缓存有效期内。 */
    public static boolean isWithinDay(long fetchedAt, long now) {
        // A fetch time of zero, or one later than now, is never fresh. A list exactly 24 hours old
        // still counts as fresh.
        return fetchedAt > 0
                && now >= fetchedAt
                && now - fetchedAt <= ONE_DAY_MILLIS;
    }

}
