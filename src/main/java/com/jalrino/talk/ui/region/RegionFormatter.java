package com.jalrino.talk.ui.region;

import android.text.TextUtils;

/**
 * Display text of a region: "省 市" (for example "广东 深圳"). The group part is left out when it is
 * empty, when it repeats the region (municipalities such as "北京 北京") or when it is the overseas
 * group, where the country name alone is shown; null parts count as empty.
 */
public final class RegionFormatter {
    private RegionFormatter() {
    }

    public static String format(String province, String city) {
        String group = province == null ? "" : province.trim();
        String region = city == null ? "" : city.trim();
        if (TextUtils.isEmpty(region)) return group;
        if (TextUtils.isEmpty(group) || group.equals(region) || RegionCatalog.overseasName.equals(group)) return region;
        return group + " " + region;
    }
}
