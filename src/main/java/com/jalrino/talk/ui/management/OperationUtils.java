/*
 * Stateless helpers for management operations: strict parsing of minute-precision date text,
 * collapsing operation names to a small set, and mapping a message type to a media key to decide
 * whether a send is blocked.
 */
package com.jalrino.talk.ui.management;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/** Validation and normalization helpers for group-management operations. */
public final class OperationUtils {
    private OperationUtils() {
    }

    /**
     * Non-lenient parsing rejects out-of-range fields such as month 13. The position check rejects
     * trailing characters after the minutes. The time zone is the default one of the
     * SimpleDateFormat.
     */
    public static long parseTimestamp(String value) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT);
        format.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        Date date = format.parse(value, position);
        if (date == null || position.getIndex() != value.length()) {
            throw new IllegalArgumentException("请使用有效的 yyyy-MM-dd HH:mm 日期和时间");
        }
        return date.getTime();
    }

    /**
     * The four listed names pass through; anything else, null included, becomes "operate".
     */
    public static String normalizeOperation(String operation) {
        if ("cleanup_execute".equals(operation) || "personal_hide".equals(operation)
                || "personal_clear".equals(operation) || "report_spam".equals(operation)) return operation;
        return "operate";
    }

    /**
     * Any nonzero status returns null at once. A false switch for the message's media type yields
     * media_restricted before the interval is considered.
     */
    public static String blockReason(int status, Map<String, Boolean> mediaPermissions, int messageType,
            long secondsSinceLast, long intervalSeconds) {
        if (status != 0) return null;
        if (Boolean.FALSE.equals(mediaPermissions.get(mediaTypeOf(messageType)))) {
            return "media_restricted";
        }
        return secondsSinceLast > intervalSeconds ? "slow_mode" : null;
    }

    /**
     * Codes not listed, 0 included, map to "other"; types 1 and 9 both map to text.
     */
    public static String mediaTypeOf(int messageType) {
        if (messageType == 3) return "image";
        if (messageType == 6) return "video";
        if (messageType == 2) return "audio";
        if (messageType == 1 || messageType == 9) return "text";
        if (messageType == 5) return "file";
        return "other";
    }

}
