package com.jalrino.talk.utils;

/**
 * Update classification. A repair update re-ships the installed version name under a higher
 * version code (a fixed build of the same release).
 */
public class RepairPolicy {

    private RepairPolicy() {
    }

    /** The version as sent to the server: trimmed, without a leading "v"; "" for null. */
    public static String formatVersion(String version) {
        if (version == null) return "";
        String v = version.trim();
        if (v.startsWith("v") || v.startsWith("V")) v = v.substring(1).trim();
        return v;
    }

    public static boolean isRepairUpdate(String currentVersion, int currentCode,
                                         String targetVersion, int targetCode) {
        return formatVersion(currentVersion).equals(formatVersion(targetVersion)) && targetCode > currentCode;
    }
}
