package todo.hbtyapp.plan.tmp

import java.util.Calendar

/** Picked times as wall-clock time counted as UTC, and back to a calendar in the device's zone. */
object TimeHelper {
    /** What to add to a picked time to get the calendar's instant: minus the zone's offset from UTC. */
    fun getOffset(calendar: Calendar): Int = -calendar.timeZone.getOffset(calendar.timeInMillis)

    /** The calendar's wall-clock time counted as UTC. */
    fun getMillis(calendar: Calendar): Long = calendar.timeInMillis + calendar.timeZone.getOffset(calendar.timeInMillis)
}
