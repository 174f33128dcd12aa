/*
 * Checks the listener registries of CalendarFactory and ActionLog. A listener hears events only
 * between register and unregister. A selected date is stored as the start of its day.
 */
package todo.hbtyapp.plan

import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SharedStateTest {

    @Test
    fun selectingADateTellsListenersAndKeepsTheDayStart() {
        val changes = mutableListOf<Boolean>()
        val listener = object : CalendarFactory.Listener {
            override fun onDateChanged(forceRefresh: Boolean, smooth: Boolean) { changes += smooth }
        }
        CalendarFactory.register(listener)
        val noon = Calendar.getInstance().apply { clear(); set(2024, Calendar.MARCH, 5, 12, 30) }
        CalendarFactory.selectDate(noon.timeInMillis, true)
        CalendarFactory.unregister(listener)
        // This call comes after unregister, so it must not reach changes; only the first call's
        // smooth value, true, is recorded.
        CalendarFactory.selectDate(0, false)

        assertEquals(listOf(true), changes)
        noon.set(2024, Calendar.MARCH, 5, 0, 0)
        // Midnight on 5 March plus 1 ms must read back as midnight, so selectDate rounds the time
        // down to the start of the day.
        CalendarFactory.selectDate(noon.timeInMillis + 1, false)
        assertEquals(noon.timeInMillis, CalendarFactory.getSelectedDateMillis())
        assertEquals(5, CalendarFactory.getDayOfMonth())
    }

    @Test
    fun checkingATodoTellsTodoListenersItWasFinished() {
        val heard = mutableListOf<String>()
        val listener = object : ActionLog.TodoListener {
            override fun onTodosUpdated() { heard += "updated" }
            override fun onTodoBeanFinished() { heard += "finished" }
        }
        ActionLog.registerTodoListener(listener)
        ActionLog.refresh()
        ActionLog.logCheck()
        ActionLog.unregisterTodoListener(listener)
        ActionLog.refresh()
        // The first refresh gives updated, and logCheck gives both updated and finished. The last
        // refresh comes after unregister, so it adds nothing.
        assertEquals(listOf("updated", "updated", "finished"), heard)
    }
}
