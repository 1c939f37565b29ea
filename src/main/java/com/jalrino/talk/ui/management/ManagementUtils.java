/*
 * Maps action names, strictly parses entered date-times, and decides whether a regular member's
 * message is blocked by a media restriction or slow mode, using a table from message type to media
 * key.
 */
package com.jalrino.talk.ui.management;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/** Android-free management domain helpers. */
public final class ManagementUtils {
    private ManagementUtils() {
    }

    public static String normalizeAction(String action) {
        // Any other action, null included, collapses to operate.
        return "cleanup_execute".equals(action) || "personal_hide".equals(action) ||
                "personal_clear".equals(action) ? action : "operate";
    }

    public static long parseTimestamp(String value) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT);
        // Strict parsing rejects out-of-range fields such as month 13, and the index check rejects
        // trailing text, so a value with seconds appended throws; the result uses the JVM default
        // time zone.
        format.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        Date date = format.parse(value, position);
        if (date == null || position.getIndex() != value.length()) {
            throw new IllegalArgumentException("请使用有效的 yyyy-MM-dd HH:mm 日期和时间");
        }
        return date.getTime();
    }

    /** Returns why a regular member (role 0) cannot send this message type, or null. */
    public static String sendBlockReason(int viewerRole, Map<String, Boolean> mediaPermissions,
                                         int messageType, long nextAllowedAt, long now) {
        if (viewerRole != 0) {
            return null;
        }
        // The media restriction is checked before slow mode; only an explicit false blocks, so a
        // missing key lets the message through.
        if (Boolean.FALSE.equals(mediaPermissions.get(mediaTypeName(messageType)))) {
            return "media_restricted";
        }
        return nextAllowedAt > now ? "slow_mode" : null;
    }

    public static String mediaTypeName(int messageType) {
        switch (messageType) {
            // Types 1 and 9 both count as text; any unlisted type, such as 4, falls to other.
            case 1:
            case 9:
                return "text";
            case 2:
                return "audio";
            case 3:
                return "image";
            case 5:
                return "file";
            case 6:
                return "video";
            default:
                return "other";
        }
    }
}
