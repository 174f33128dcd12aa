package todo.hbtyapp.plan.activity

import android.Manifest.permission.READ_CALENDAR
import android.Manifest.permission.WRITE_CALENDAR
import android.os.Looper
import android.provider.CalendarContract
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import todo.hbtyapp.plan.database.TodolistDatabase
import todo.hbtyapp.plan.database.bean.TodoBean
import todo.hbtyapp.plan.runner.PhoneCalendar

@RunWith(RobolectricTestRunner::class)
class SyncCalendarRemindersActivityTest {
    @Test
    fun syncPutsReminderTodosIntoTheCalendar() {
        val app = RuntimeEnvironment.getApplication()
        val provider = Robolectric.setupContentProvider(PhoneCalendar::class.java, CalendarContract.AUTHORITY)
        shadowOf(app).grantPermissions(READ_CALENDAR, WRITE_CALENDAR)
        TodolistDatabase.insertTodoBeans(
            TodoBean(title = "Swim", begin = 1_900_000_000, clock = 1_900_000_000, rule = "RRULE:FREQ=WEEKLY;INTERVAL=1;BYDAY=WE"),
            TodoBean(title = "No reminder", begin = 1_900_000_000)
        )
        val activity = Robolectric.buildActivity(SyncCalendarRemindersActivity::class.java).setup().get()
        activity.binding.bt2.performClick()
        for (i in 1..200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (TodolistDatabase.getAllTodoBeans()!!.any { it.calendar != 0L }) break
            Thread.sleep(10)
        }

        val event = provider.events.values.single()
        assertEquals("Swim", event.getAsString(CalendarContract.Events.TITLE))
        assertEquals(1_900_000_000_000, event.getAsLong(CalendarContract.Events.DTSTART))
        assertEquals(1L, TodolistDatabase.getAllTodoBeans()!!.single { it.title == "Swim" }.calendar)
    }
}
