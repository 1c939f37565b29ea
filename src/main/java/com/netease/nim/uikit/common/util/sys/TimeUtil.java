package com.netease.nim.uikit.common.util.sys;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    private static final String[] WEEK_DAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    /**
     * The day part is 今天, 昨天, 前天, the weekday for other days of this week, or yyyy-MM-dd.
     * Unabbreviated, the 24-hour time follows after a space ("昨天 08:05"). Abbreviated, today
     * gives only the time and other days only the day part.
     */
    public static String getTimeShowString(long milliseconds, boolean abbreviate) {
        Date time = new Date(milliseconds);
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        Date todayBegin = start.getTime();
        start.add(Calendar.DAY_OF_MONTH, -1);
        Date yesterdayBegin = start.getTime();
        start.add(Calendar.DAY_OF_MONTH, -1);
        Date dayBeforeBegin = start.getTime();

        String clock = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(time);
        String day;
        if (!time.before(todayBegin)) {
            if (abbreviate) {
                return clock;
            }
            day = "今天";
        } else if (!time.before(yesterdayBegin)) {
            day = "昨天";
        } else if (!time.before(dayBeforeBegin)) {
            day = "前天";
        } else if (isSameWeek(time, new Date())) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(time);
            day = WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
        } else {
            day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(time);
        }
        return abbreviate ? day : day + " " + clock;
    }

    private static boolean isSameWeek(Date a, Date b) {
        Calendar first = Calendar.getInstance();
        first.setFirstDayOfWeek(Calendar.MONDAY);
        first.setTime(a);
        Calendar second = Calendar.getInstance();
        second.setFirstDayOfWeek(Calendar.MONDAY);
        second.setTime(b);
        first.add(Calendar.DAY_OF_MONTH, -((first.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        second.add(Calendar.DAY_OF_MONTH, -((second.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }
}
