/*
 * Formats millisecond timestamps and counts as text, building a new SimpleDateFormat on every call
 * so that callers share no formatter state.
 */
package com.jalrino.talk.utils;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DateTimeUtils {
  private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
  private static final String FILE_TIME_FORMAT = "yyyy-MM-dd-HH:mm:ss";
  private static final String DATE_TIME_MILLIS_FORMAT = "yyyy-MM-dd HH:mm:ss:SSS";

  public static String formatFileTimestamp(long time) {
    return new SimpleDateFormat(FILE_TIME_FORMAT).format(time);
  }

  public static String formatMillis(long time) {
    return new SimpleDateFormat(DATE_TIME_MILLIS_FORMAT).format(time);
  }

  public static String formatDuration(long duration) {
    // The first field is the whole quotient by 60 and the second is the remainder, both
    // zero-padded to two digits, so 125 becomes "02:05".
    long hour = duration / 60;
    long min = duration % 60;
    return String.format("%02d:", hour) + String.format("%02d", min);
  }

  // 将秒级时间戳字符串转换为日期时间，空值时使用当前时间
  public static String formatTimestampString(String timeString) {
    long timeStamp;
    if (!timeString.equals("null") && !timeString.equals("")) {
      // Appending "000" turns seconds into milliseconds in the text itself, and any non-digit text
      // throws NumberFormatException.
      timeStamp = Long.parseLong(timeString + "000");
    } else {
      timeStamp = new Date().getTime();
    }
    return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(timeStamp);
  }
}
