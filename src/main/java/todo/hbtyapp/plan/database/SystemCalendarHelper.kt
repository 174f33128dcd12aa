/*
 * Writes events into the system calendar through the CalendarContract provider. insert picks the
 * first calendar the query returns and stores a one-hour event, with a fixed end for a single
 * event or a duration plus RRULE for a repeating one. It then adds an alert reminder at the start.
 * The id it returns is the one delete takes, and both calls need the calendar permissions granted
 * at runtime.
 */
package todo.hbtyapp.plan.database

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.provider.CalendarContract
import java.util.TimeZone

/** Events with a reminder in the system calendar (needs READ/WRITE_CALENDAR). */
object SystemCalendarHelper {

    /** Adds an event at [time] (epoch ms) repeating by [rule] if given; its id, or 0 when no calendar takes it. */
    fun insert(context: Context, title: String?, time: Long, description: String?, rule: String?): Long {
        val resolver = context.contentResolver
        // The first row is taken whatever account it belongs to; a null cursor or an empty result
        // makes insert return 0.
        val calendarId = resolver.query(
            CalendarContract.Calendars.CONTENT_URI, arrayOf(CalendarContract.Calendars._ID), null, null, null
        )?.use { if (it.moveToFirst()) it.getLong(0) else null } ?: return 0
        val event = ContentValues().apply {
            put(CalendarContract.Events.CALENDAR_ID, calendarId)
            put(CalendarContract.Events.TITLE, title)
            put(CalendarContract.Events.DESCRIPTION, description)
            put(CalendarContract.Events.DTSTART, time)
            put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().id)
            // The provider needs DTEND for a single event and DURATION for a recurring one. For
            // example, a start of 1,000,000 ms gives an end of 4,600,000 ms.
            if (rule.isNullOrEmpty()) {
                put(CalendarContract.Events.DTEND, time + 60 * 60 * 1000)
            } else {
                put(CalendarContract.Events.DURATION, "PT1H")
                // The RRULE column takes the rule body only, so a leading "RRULE:" is dropped.
                put(CalendarContract.Events.RRULE, rule.removePrefix("RRULE:"))
            }
            put(CalendarContract.Events.HAS_ALARM, 1)
        }
        // A failed insert returns null here and ends the call with 0 before any reminder is
        // written.
        val eventId = resolver.insert(CalendarContract.Events.CONTENT_URI, event)?.let { ContentUris.parseId(it) } ?: return 0
        val reminder = ContentValues().apply {
            put(CalendarContract.Reminders.EVENT_ID, eventId)
            // Zero minutes makes the alert fire at the event's start time.
            put(CalendarContract.Reminders.MINUTES, 0)
            put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT)
        }
        // The reminder insert's result is not checked; the event id is returned either way.
        resolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder)
        return eventId
    }

    fun delete(context: Context, eventId: Long) {
        context.contentResolver.delete(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId), null, null)
    }
}
