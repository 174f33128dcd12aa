package todo.hbtyapp.plan.activity

import android.Manifest.permission.READ_CALENDAR
import android.Manifest.permission.WRITE_CALENDAR
import android.content.ContentValues
import android.os.Looper
import android.provider.CalendarContract
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import todo.hbtyapp.plan.CalendarFactory
import todo.hbtyapp.plan.database.TodolistDatabase
import todo.hbtyapp.plan.database.bean.TodoBean
import todo.hbtyapp.plan.runner.PhoneCalendar

@RunWith(RobolectricTestRunner::class)
class SyncCalendarRemindersActivityTest {
    /** Stores [todos], then 一键修复 with the calendar permission granted; the events in the phone's calendar. */
    private fun synced(vararg todos: TodoBean): Collection<ContentValues> {
        val app = RuntimeEnvironment.getApplication()
        // The provider is registered before the activity starts so that the sync's calendar writes
        // reach this instance, whose events map the helper returns.
        val provider = Robolectric.setupContentProvider(PhoneCalendar::class.java, CalendarContract.AUTHORITY)
        shadowOf(app).grantPermissions(READ_CALENDAR, WRITE_CALENDAR)
        TodolistDatabase.insertTodoBeans(*todos)
        val activity = Robolectric.buildActivity(SyncCalendarRemindersActivity::class.java).setup().get()
        activity.binding.bt2.performClick()
        for (i in 1..200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (TodolistDatabase.getAllTodoBeans()!!.any { it.calendar != 0L }) break
            Thread.sleep(10)
        }
        return provider.events.values
    }

    @Test
    fun syncPutsReminderTodosIntoTheCalendar() {
        val event = synced(
            TodoBean(title = "Swim", begin = 1_900_000_000, clock = 1_900_000_000, rule = "RRULE:FREQ=WEEKLY;INTERVAL=1;BYDAY=WE"),
            TodoBean(title = "No reminder", begin = 1_900_000_000)
        ).single()
        assertEquals("Swim", event.getAsString(CalendarContract.Events.TITLE))
        // begin is in seconds and DTSTART is in milliseconds, so 1_900_000_000 s times 1000 gives
        // 1_900_000_000_000.
        assertEquals(1_900_000_000_000, event.getAsLong(CalendarContract.Events.DTSTART))
        assertEquals(1L, TodolistDatabase.getAllTodoBeans()!!.single { it.title == "Swim" }.calendar)
    }

    @Test
    fun aSeriesEndedAtAnOccurrenceRepeatsUpToTheDayBefore() {
        // a daily todo reminded at 00:00 whose occurrences from the next day on were deleted
        val day = CalendarFactory.dayStartMillis(1_900_000_000_000) / 1000
        val rule = synced(TodoBean(title = "Tea", begin = day, clock = day, end = day + 86400, rule = "RRULE:FREQ=DAILY;INTERVAL=1"))
            .single().getAsString(CalendarContract.Events.RRULE)
        // UNTIL is parsed as a UTC basic-format timestamp taken from everything after ";UNTIL=",
        // so it must be the rule's last part.
        val until = SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
            .parse(rule.substringAfter(";UNTIL="))!!.time
        // UNTIL must fall in [day, day + 86400) seconds, in milliseconds, so the event stops
        // before the next-day occurrence. The rule text serves as the failure message.
        assertTrue(rule, until >= day * 1000 && until < (day + 86400) * 1000)
    }
}
