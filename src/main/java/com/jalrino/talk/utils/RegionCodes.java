package com.jalrino.talk.utils;

import java.util.List;

/** The region list used before the server's list arrives, and keeping a choice inside a list. */
final class RegionCodes {

    static final List<String> DEFAULT_REGIONS = RegionUtil.COUNTRY_CODES;

    private RegionCodes() {
    }

    /** The region when the list has it, otherwise CN. */
    static String resolve(String region, List<String> regions) {
        return RegionUtil.regionOrDefault(region, regions);
    }
}
