package com.jalrino.talk.ui.friendscircle.utils

/** The moment detail screen's time: the same wording as the feed. */
object TimeFormatter {
    @JvmStatic
    fun format(createTime: String?): String = MomentTimeFormatter.format(createTime)
}
