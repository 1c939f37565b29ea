package com.jalrino.talk.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * When to offer an app update: only for a newer build; a forced update always, an optional one at
 * most once a day (the day key of the last showing is stored by the caller).
 */
final class UpdatePolicy {

    private UpdatePolicy() {
    }

    /** The calendar day of the time in the zone, as yyyy-MM-dd. */
    static String dayKey(long timeMillis, TimeZone zone) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        format.setTimeZone(zone);
        return format.format(new Date(timeMillis));
    }

    /**
     * @param currentVersion   installed version name
     * @param currentCode      installed version code
     * @param targetVersion    offered version name
     * @param targetCode       offered version code, null when unknown (the names are compared)
     * @param forced           the update is mandatory
     * @param dismissed        the user turned this optional update down for good
     * @param today            today's day key
     * @param lastShownDay     day key of the last optional prompt, null when never shown
     */
    static boolean shouldPrompt(String currentVersion, int currentCode, String targetVersion,
                                Integer targetCode, boolean forced, boolean dismissed,
                                String today, String lastShownDay) {
        boolean newer = targetCode != null
                ? targetCode > currentCode
                : compareVersions(targetVersion, currentVersion) > 0;
        if (!newer) return false;
        if (forced) return true;
        return !dismissed && (lastShownDay == null || !lastShownDay.equals(today));
    }

    private static int compareVersions(String a, String b) {
        String[] x = RepairPolicy.formatVersion(a).split("\\.");
        String[] y = RepairPolicy.formatVersion(b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0;
            int q = i < y.length ? parse(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private static int parse(String part) {
        try {
            return Integer.parseInt(part.replaceAll("[^0-9].*$", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
