package timeutil

import java.util.Calendar
import todo.hbtyapp.plan.CalendarFactory

/** Time helpers. Epoch seconds are what the database stores. */
object TimeUtils {
    fun now(): Long = System.currentTimeMillis() / 1000
    fun nowSeconds(): Long = now()
    fun getCurrentSeconds(): Long = now()
    fun toSeconds(millis: Long): Long = millis / 1000
    fun getUtcSeconds(calendar: Calendar): Long = calendar.timeInMillis / 1000
    fun getUtcMillis(millis: Long): Long = millis

    /** The day holding [calendar] as the database's date key: its start, in epoch seconds. */
    fun dateSeconds(calendar: Calendar): Long = CalendarFactory.dayStartMillis(calendar.timeInMillis) / 1000
}
