package com.jalrino.talk.ui.group.status;

/**
 * Reads a tribe's apply_status as sent in the tribe list: missing means no application (-1),
 * 0 an application waiting for review, 1 joined, higher values a closed application (rejected or
 * left). A value that is not a whole number is unknown (-2).
 */
public final class TribeApplyStatusHelper {
    public static final int NONE = -1;
    public static final int UNKNOWN = -2;

    private TribeApplyStatusHelper() {
    }

    public static int parseStatus(Double applyStatus) {
        if (applyStatus == null) return NONE;
        double value = applyStatus;
        if (Double.isNaN(value) || Double.isInfinite(value) || value != Math.rint(value)) return UNKNOWN;
        return (int) value;
    }

    /**
     * As on the tribe home page, one may apply unless an application is pending (0) or one has
     * joined (1); an unknown status offers nothing.
     */
    public static boolean canApply(int status) {
        return status == NONE || status >= 2;
    }
}
