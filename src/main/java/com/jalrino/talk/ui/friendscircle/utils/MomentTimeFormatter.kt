package com.jalrino.talk.ui.friendscircle.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Times of moments. create_time is epoch milliseconds as text (seconds and "yyyy-MM-dd HH:mm:ss"
 * are read too). The feed shows how long ago a moment was posted; one user's list groups moments
 * by year and shows "今天", "昨天" or the day and month.
 */
object MomentTimeFormatter {
    private const val MINUTE = 60_000L
    private const val HOUR = 60 * MINUTE

    /** Epoch milliseconds of create_time; throws IllegalArgumentException when unreadable. */
    @JvmStatic
    fun parseMillis(createTime: String?): Long {
        val text = createTime?.trim().orEmpty()
        text.toLongOrNull()?.let { return if (it < 100_000_000_000L) it * 1000 else it }
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
        return format.parse(text)?.time ?: throw IllegalArgumentException("create_time: $createTime")
    }

    /** "刚刚", "N分钟前", "N小时前", "昨天 HH:mm", "MM-dd HH:mm" this year, else "yyyy-MM-dd". */
    @JvmStatic
    fun format(createTime: String?): String {
        val millis = try {
            parseMillis(createTime)
        } catch (e: Exception) {
            return createTime ?: ""
        }
        val diff = System.currentTimeMillis() - millis
        return when {
            diff < MINUTE -> "刚刚"
            diff < HOUR -> "${diff / MINUTE}分钟前"
            isSameDay(millis, 0) -> "${diff / HOUR}小时前"
            isSameDay(millis, -1) -> "昨天 " + SimpleDateFormat("HH:mm", Locale.CHINA).format(millis)
            yearOf(millis) == currentYear() -> SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(millis)
            else -> SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(millis)
        }
    }

    @JvmStatic
    fun parseYear(createTime: String?): Int = yearOf(parseMillis(createTime))

    /** ["今天"], ["昨天"] or [day of month, "N月"]. */
    @JvmStatic
    fun parseShowTime(createTime: String?): Array<String> {
        val millis = parseMillis(createTime)
        if (isSameDay(millis, 0)) return arrayOf("今天")
        if (isSameDay(millis, -1)) return arrayOf("昨天")
        val calendar = Calendar.getInstance().apply { timeInMillis = millis }
        return arrayOf(
            String.format(Locale.CHINA, "%02d", calendar.get(Calendar.DAY_OF_MONTH)),
            "${calendar.get(Calendar.MONTH) + 1}月"
        )
    }

    @JvmStatic
    fun currentYear(): Int = Calendar.getInstance().get(Calendar.YEAR)

    private fun yearOf(millis: Long): Int = Calendar.getInstance().apply { timeInMillis = millis }.get(Calendar.YEAR)

    private fun isSameDay(millis: Long, dayOffset: Int): Boolean {
        val day = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, dayOffset) }
        val other = Calendar.getInstance().apply { timeInMillis = millis }
        return day.get(Calendar.YEAR) == other.get(Calendar.YEAR) &&
            day.get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR)
    }
}
