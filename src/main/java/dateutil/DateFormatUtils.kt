/*
 * Every method formats epoch milliseconds with SimpleDateFormat in the China locale and the
 * default time zone.
 */
package dateutil

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Date texts from epoch milliseconds. */
object DateFormatUtils {
    /**
     * A fresh formatter per call means no SimpleDateFormat instance is shared between threads.
     */
    fun format(millis: Long, pattern: String): String = SimpleDateFormat(pattern, Locale.CHINA).format(Date(millis))

    /** The day, "yyyy-MM-dd" unless [pattern] says otherwise. */
    fun formatDate(millis: Long = System.currentTimeMillis(), pattern: String = "yyyy-MM-dd"): String = format(millis, pattern)

    fun toDateString(millis: Long): String = format(millis, "yyyy-MM-dd")
    fun formatTime(millis: Long = System.currentTimeMillis()): String = format(millis, "HH:mm")
    fun formatDateTime(millis: Long): String = format(millis, "yyyy-MM-dd HH:mm")
    fun getYear(millis: Long): String = format(millis, "yyyy")
    /**
     * The month has no leading zero, for example "3" for March.
     */
    fun getMonth(millis: Long): String = format(millis, "M")
}
