/*
 * Turns a message timestamp into a short chat label by comparing its calendar day, in the given
 * zone, with the day of nowMillis. Today gives the clock time and yesterday a fixed label. Another
 * year gives a full date, earlier days this week give a weekday name, and anything else gives
 * month and day.
 */
package com.jalrino.talk.ui.chat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class TimeLabelFormatter {
    private TimeLabelFormatter() {}

    public static String formatMessageTime(long time, long nowMillis, TimeZone zone) {
        if (time <= 0) return "";
        Calendar now = Calendar.getInstance(zone);
        now.setTimeInMillis(nowMillis);
        // Truncating now to midnight lets the range check below use now as the exclusive end of
        // the week window.
        now.set(Calendar.HOUR_OF_DAY, 0);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);
        Calendar target = Calendar.getInstance(zone);
        target.setTimeInMillis(time);
        if (isSameDay(target, now)) return formatWithPattern("HH:mm", time, zone);
        Calendar yesterday = (Calendar) now.clone();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Checked before the year test, so a Dec 31 message seen on Jan 1 still gets the yesterday
        // label.
        if (isSameDay(target, yesterday)) return "昨天";
        if (target.get(Calendar.YEAR) != now.get(Calendar.YEAR)) return formatWithPattern("yyyy-MM-dd", time, zone);
        // Start of the current week (Monday)
        Calendar monday = (Calendar) now.clone();
        // (DAY_OF_WEEK + 5) % 7 is the number of days since Monday: Monday (2) gives 0, Wednesday
        // (4) gives 2, Sunday (1) gives 6.
        monday.add(Calendar.DAY_OF_MONTH, -((monday.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        if (time >= monday.getTimeInMillis() && time < now.getTimeInMillis()) {
            return new String[]{"周日", "周一", "周二", "周三", "周四", "周五", "周六"}[target.get(Calendar.DAY_OF_WEEK) - 1];
        }
        return formatWithPattern("MM-dd", time, zone);
    }

    private static boolean isSameDay(Calendar first, Calendar second) {
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }

    private static String formatWithPattern(String pattern, long time, TimeZone zone) {
        // A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe, and
        // Locale.ROOT keeps the digits independent of the device locale.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ROOT);
        format.setTimeZone(zone);
        return format.format(new Date(time));
    }
}
