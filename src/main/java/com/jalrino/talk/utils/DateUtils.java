/*
 * Static helpers that read the device clock through Calendar and SimpleDateFormat to build date
 * and time strings, convert date strings between the "yyyy-MM-dd HH:mm:ss", "yyyy-M-d" and
 * "yyyy-MM-dd" patterns, and split the distance between a Date and now into counts of time units.
 * The elapsed and countdown methods work in whole seconds, which are milliseconds divided by 1000.
 * They pick a range from the constants below, where a month is taken as 30 days and a year as 12
 * such months (360 days). Each call builds its own formatter and reads a fresh Calendar instance.
 */
package com.jalrino.talk.utils;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
    private static final long MINUTE_SECONDS = 60;
    private static final long HOUR_SECONDS = 60 * 60;
    private static final long DAY_SECONDS = 60 * 60 * 24;
    /**
     * A 30-day month is 2,592,000 seconds, and YEAR_SECONDS is 31,104,000. Both are computed in
     * int arithmetic and then widened; neither reaches 2^31, so neither overflows.
     */
    private static final long MONTH_SECONDS = 60 * 60 * 24 * 30;
    private static final long YEAR_SECONDS = 60 * 60 * 24 * 30 * 12;

    //获取时间日期（格式为 2012-04-14）
    @SuppressLint("SimpleDateFormat")
    public static String toDateString(String time) {
        // The input must include the time part: "2012-04-14 09:30:00" gives "2012-04-14", while a
        // bare "2012-04-14" fails to parse. A parse failure is printed and yields "" instead of
        // throwing.
        try {
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date d1 = fmt.parse(time);
            SimpleDateFormat fmt2 = new SimpleDateFormat("yyyy-MM-dd");
            return fmt2.format(d1);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String currentDate() {
        // The parts are not zero-padded, so April 5 comes out as "2012-4-5". reformatDate accepts
        // exactly this shape.
        return currentYear() + "-" + currentMonth() + "-" + currentDayOfMonth();
    }

    public static String formatDateTime(Date time)
    {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return fmt.format(time);
    }
    public static String formatElapsed(Date time) {
        // Both times are truncated to whole seconds before subtracting. A future time gives a
        // negative elapsed value, which lands in the first branch.
        long then = time.getTime() / 1000;
        long now = (new Date()).getTime() / 1000;
        long elapsed = now - then;
        // Up to one hour only whole minutes are counted, so 3599 s gives 59.
        if (elapsed <= HOUR_SECONDS) {
            return (elapsed / MINUTE_SECONDS) + "";
        } else if (elapsed <= DAY_SECONDS) {
            long hours = elapsed / HOUR_SECONDS;
            long minutes = (elapsed % HOUR_SECONDS) / MINUTE_SECONDS;
            return hours + "" + minutes + "";
        } else if (elapsed <= DAY_SECONDS*2) {
            long hours = (elapsed - DAY_SECONDS) / HOUR_SECONDS;
            long minutes = ((elapsed - DAY_SECONDS) % HOUR_SECONDS) / MINUTE_SECONDS;
            return "" + hours + "" + minutes + "";
        } else if (elapsed <= DAY_SECONDS*3) {
            long hours = (elapsed - DAY_SECONDS*2) / HOUR_SECONDS;
            long minutes = ((elapsed - DAY_SECONDS*2) % HOUR_SECONDS) / MINUTE_SECONDS;
            return "" + hours + "" + minutes + "";
        } else if (elapsed <= MONTH_SECONDS) {
            long days = elapsed / (24 * 3600);
            long hours = (elapsed % (24 * 3600)) / (3600);
            long minutes = (elapsed % (24 * 3600) % 3600) / MINUTE_SECONDS;
            return days + "" + hours + "" + minutes + "";
        }
        else if (elapsed <= YEAR_SECONDS) {
            // Up to 360 days the split uses 30-day months first, then days, hours and minutes of
            // what is left.
            long month = elapsed / (24 * 3600*30);
            long day =  (elapsed % (24 * 3600*30))/(24*3600);
            long hours = (elapsed % (24 * 3600*30)%(24*3600)) / (3600);
            long minutes = (elapsed % (24 * 3600*30) % 3600) / MINUTE_SECONDS;
            return month + "" + day + "" + hours + "" + minutes + "";
        }
        else
        {
            // Beyond 360 days only years, 30-day months and days are reported.
            long year = elapsed /YEAR_SECONDS ;
            long month = (elapsed % (YEAR_SECONDS))/(24*3600*30);
            long day =  ((elapsed % (YEAR_SECONDS))%(24*3600*30))/(24*3600);
            return year + "" + month + "" + day+ "";
        }
    }

    public static String currentDateTime()
    {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpleDateFormat.format(Calendar.getInstance().getTime());
    }

    public static String currentMinute()
    {
        return Calendar.getInstance().get(Calendar.MINUTE) + "";
    }

    public static String currentMonth()
    {
        // Calendar.MONTH counts from zero, hence the +1.
        return (Calendar.getInstance().get(Calendar.MONTH) + 1) + "";
    }

    public static String currentSecond()
    {
        return Calendar.getInstance().get(Calendar.SECOND) + "";
    }

    public static String currentYear()
    {
        return Calendar.getInstance().get(Calendar.YEAR) + "";
    }

    public static String formatNow(String formatStr)
    {
        // The caller supplies the pattern. SimpleDateFormat rejects an invalid pattern with
        // IllegalArgumentException, which is not caught here.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(formatStr);
        return simpleDateFormat.format(Calendar.getInstance().getTime());
    }

    public static String reformatDate(String time) {
        try {
            // The single-letter pattern parses both "2012-4-5" and "2012-04-05", and the output is
            // padded to "2012-04-05". On a parse failure the method returns "".
            SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-M-d");
            Date dat = simpleDateFormat1.parse(time);
            SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
            return simpleDateFormat2.format(dat);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String formatRelativeTime(Date time) {
        Calendar now = Calendar.getInstance();
        now.setTime(time);

        long then = time.getTime() / 1000;
        long now1 = (new Date()).getTime() / 1000;
        long elapsed = now1 - then;
        // The branches use mixed strict and inclusive bounds. An elapsed time of exactly 3600 s or
        // exactly 7 days matches none of the bounded branches and reaches the final else.
        if (elapsed <= 60) {
            return "刚刚";
        } else if (elapsed > 60 && elapsed < HOUR_SECONDS) {
            return (elapsed / MINUTE_SECONDS) + "";
        } else if (elapsed > HOUR_SECONDS && elapsed <= DAY_SECONDS) {
            return (elapsed / HOUR_SECONDS) + "";
        } else if (elapsed > DAY_SECONDS && elapsed < 7 * DAY_SECONDS) {
            return (elapsed / DAY_SECONDS) + "";
        } else if (elapsed > 7 * DAY_SECONDS && elapsed < 30 * DAY_SECONDS) {
            return "";
        } else {
            return "";
        }
    }

    public static String formatTimeUntil(Date time) {
        long then = time.getTime() / 1000;
        long now1 = (new Date()).getTime() / 1000;
        // The difference is taken as then minus now, so a past time gives a negative value that
        // falls into the first branch.
        long until = then - now1;
        if (until <= HOUR_SECONDS) {
            return (until / MINUTE_SECONDS) + "";
        } else if (until <= DAY_SECONDS) {
            return (until / HOUR_SECONDS) + "" + (until % HOUR_SECONDS) / MINUTE_SECONDS + "";
        } else {
            // Past one day the value is split into days, hours and minutes. For example, 100,000 s
            // is 1 day, then 3 hours out of 13,600 s, then 46 minutes out of 2,800 s.
            return (until / DAY_SECONDS) + "" + (until % DAY_SECONDS) / HOUR_SECONDS + "" + ((until % DAY_SECONDS) % HOUR_SECONDS) / MINUTE_SECONDS + "";
        }
    }

    public static Calendar calendar = Calendar.getInstance();

    public static String currentDateMinute() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return simpleDateFormat.format(Calendar.getInstance().getTime());
    }

    public static String currentHour()
    {
        // HOUR_OF_DAY uses the 24-hour clock, 0 to 23.
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + "";
    }

    public static String currentDayOfMonth(){
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + "";
    }

}
