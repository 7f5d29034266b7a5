/*
 * Turns raw values into short display text for the news UI. It has relative publish times in
 * Chinese, counts scaled to 万 or 亿 with at most one decimal digit, and video durations as
 * [h:]mm:ss. All methods are stateless. formatDuration builds the hours prefix and then calls
 * appendDuration for the minute and second fields.
 */
package com.oblevel.sdk.news.utils

import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object TextFormatter {

    fun formatRelativeTime(source: Long): String {
        val sourceDate = Date(source)
        // The current time is read into fields first, because the same Calendar is then moved to
        // the source time for comparison.
        val calendar = Calendar.getInstance()

        val currentYear = calendar.get(Calendar.YEAR)
        val currentDay = calendar.get(Calendar.DAY_OF_YEAR)
        val currentHour = calendar.get(Calendar.HOUR_OF_DAY)
        val currentMinute = calendar.get(Calendar.MINUTE)
        val currentBaseSec = calendar.get(Calendar.SECOND)

        calendar.time = sourceDate
        val year = calendar.get(Calendar.YEAR)
        if (currentYear != year) {
            val sdf = SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault())
            return sdf.format(sourceDate)
        }

        val day = calendar.get(Calendar.DAY_OF_YEAR)
        // Days are compared within one year only. Any other year was already returned as a full
        // date above.
        val diff = currentDay - day
        if (diff > 7) {
            return SimpleDateFormat("MM月dd日", Locale.getDefault()).format(sourceDate)
        } else if (diff > 0) {
            if (diff == 1) {
                return "昨天"
            } else {
                return "${diff}天前"
            }
        } else {
            val hour = calendar.get(Calendar.HOUR_OF_DAY)
            val minute = calendar.get(Calendar.MINUTE)
            // Hours count as whole only when the minute has also passed. For example, now 10:05
            // and source 9:20 gives diffHour 1 with 5 < 20, so the result is 60 - 20 + 5 = 45分钟前.
            val diffHour = currentHour - hour
            if (diffHour > 0) {
                if (currentMinute >= minute) {
                    return "${diffHour}小时前"
                } else if (diffHour != 1) {
                    return "${diffHour - 1}小时前"
                } else {
                    return "${60 - minute + currentMinute}分钟前"
                }
            } else {
                val baseSec = calendar.get(Calendar.SECOND)
                val diffMinute = currentMinute - minute
                // The same rule applies to minutes using seconds. A gap of under one full minute
                // gives 刚刚.
                if (diffMinute > 0) {
                    if (currentBaseSec >= baseSec) {
                        return "${diffMinute}分钟前"
                    } else if (diffMinute != 1) {
                        return "${diffMinute - 1}分钟前"
                    } else {
                        return "刚刚"
                    }
                } else {
                    return "刚刚"
                }
            }
        }
    }

    fun formatCount(num: String): String {
        var tmp: String
        var unit = ""
        val result = StringBuffer()
        val tenThousand = BigDecimal("10000")
        val hundredMillion = BigDecimal("100000000")
        // A non-numeric string makes BigDecimal throw NumberFormatException. Values below 10000
        // are returned unchanged.
        val around = BigDecimal(num)
        if (around.compareTo(tenThousand) == -1) {
            result.append(around.toString())
            tmp = ""
        } else if ((around.compareTo(tenThousand) == 0 && around.compareTo(tenThousand) == 1) || around.compareTo(hundredMillion) == -1) {
            // Dividing by a power of ten always terminates, so divide without a scale does not
            // throw here.
            tmp = around.divide(tenThousand).toString()
            unit = "万"
        } else if (around.compareTo(hundredMillion) == 0 || around.compareTo(hundredMillion) == 1) {
            tmp = around.divide(hundredMillion).toString()
            unit = "亿"
        } else {
            tmp = ""
        }

        if ("" != tmp) {
            var index: Int = tmp.indexOf(".")
            if (index != -1) {
                index = index + 1
                // Only the first decimal digit is kept, and a 0 there drops the fraction. For
                // example, 12000 gives "1.2" and then 1.2万, while 10500 gives "1.05" and then 1万.
                tmp = if (tmp.substring(index, index + 1) != "0") {
                    tmp.substring(0, index + 1)
                } else {
                    tmp.substring(0, index - 1)
                }
            }
            result.append(tmp)
            result.append(unit)
        }

        return if (result.length != 0) result.toString() else "0"
    }

    /** A video's length in seconds as "mm:ss", with "h:" in front past an hour. */
    fun formatDuration(seconds: Int): String {
        val sb = StringBuffer()
        if (seconds >= 3600) sb.append(seconds / 3600).append(':')
        // Minutes are taken within the hour. For example, 3725 gives "1:", then 125 / 60 = 2 as
        // "02:", then "05", so the result is 1:02:05.
        appendDuration(seconds.toLong(), seconds % 3600 / 60, sb)
        return sb.toString()
    }

    fun appendDuration(source: Long, min: Int, sb: StringBuffer) {
        // append minute
        sb.append((if (min < 10) "0$min:" else "$min:"))

        // append second
        val second = (source % 3600 % 60).toInt()
        sb.append(if (second < 10) "0$second" else "$second")
    }
}
