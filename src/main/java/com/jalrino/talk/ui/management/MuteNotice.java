/*
 * Maps each known restriction event to a fixed notice. Any other non-null event becomes a timed
 * mute whose expiry is formatted relative to nowMillis in the given zone, with a shorter pattern
 * the nearer the expiry falls.
 */
package com.jalrino.talk.ui.management;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Pure formatting helper for a mute expiry value.
 */
public final class MuteNotice {
    public final String title;
    public final String subtitle;

    private MuteNotice(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }

    public static MuteNotice buildMuteNotice(
            String restrictionEvent,
            long untilMillis,
            long nowMillis,
            TimeZone timeZone) {
        // Only null yields no notice. Unrecognised events are treated as timed mutes.
        if (restrictionEvent == null) return null;
        if ("banned".equals(restrictionEvent)) {
            return new MuteNotice("无法发送消息", "你已被封禁并移出群聊");
        }
        if ("removed".equals(restrictionEvent)) {
            return new MuteNotice("无法发送消息", "你已不在当前群聊");
        }
        if ("all_muted".equals(restrictionEvent)) {
            return new MuteNotice("全员禁言中", "管理员已暂停普通成员发言");
        }
        if ("permanent".equals(restrictionEvent)) {
            return new MuteNotice("永久禁言中", "如有疑问，请联系管理员");
        }
        Calendar today = Calendar.getInstance(timeZone);
        Calendar endCalendar = Calendar.getInstance(timeZone);
        today.setTimeInMillis(nowMillis);
        endCalendar.setTimeInMillis(untilMillis);
        // Adding a day to a clone rolls across the end of the year, and isSameDay compares both
        // year and day-of-year. So with now on the last day of a year, an expiry on the first day
        // of the next year still reads as tomorrow.
        Calendar tomorrow = (Calendar) today.clone();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);

        String dayPrefix = "";
        String timePattern = "yyyy年M月d日 HH:mm";
        // Example: now at 10:00, with the expiry at 08:30 the next day, gives "截止明天 08:30". A
        // later expiry in the same year drops the year, and one in another year keeps it. An
        // expiry that has already passed is formatted the same way.
        if (isSameDay(today, endCalendar)) {
            dayPrefix = "今天 ";
            timePattern = "HH:mm";
        } else if (isSameDay(tomorrow, endCalendar)) {
            dayPrefix = "明天 ";
            timePattern = "HH:mm";
        } else if (today.get(Calendar.YEAR) == endCalendar.get(Calendar.YEAR)) {
            timePattern = "M月d日 HH:mm";
        }

        // The formatter uses the same zone as the calendars, so the printed time matches the day
        // chosen above.
        SimpleDateFormat endFormat = new SimpleDateFormat(timePattern, Locale.CHINA);
        endFormat.setTimeZone(timeZone);
        return new MuteNotice("禁言中", "截止" + dayPrefix
                + endFormat.format(new Date(untilMillis)));
    }

    private static boolean isSameDay(Calendar left, Calendar right) {
        return left.get(Calendar.YEAR) == right.get(Calendar.YEAR)
                && left.get(Calendar.DAY_OF_YEAR) == right.get(Calendar.DAY_OF_YEAR);
    }
}
