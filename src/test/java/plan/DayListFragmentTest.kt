package plan

import android.view.View
import androidx.core.widget.NestedScrollView
import date.DateFragment
import datetoday.DateTodayFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import todo.hbtyapp.plan.AppHolder
import todo.hbtyapp.plan.CalendarFactory
import todo.hbtyapp.plan.activity.EditTodoActivity
import todo.hbtyapp.plan.database.TodolistDatabase
import todo.hbtyapp.plan.database.bean.TodoBean

@RunWith(RobolectricTestRunner::class)
class DayListFragmentTest {

    @Test
    fun planListShowsTheSelectedDaysTodosAndACheckMarksDone() {
        todo("today", 0, day(0)); todo("tomorrow", 2, day(1))
        todo("daily", 3, day(-3), rule = "RRULE:FREQ=DAILY;INTERVAL=1")
        CalendarFactory.selectDate(day(0), false)
        val host = TabHost(PlanFragment())
        val f = host.fragment as PlanFragment
        assertEquals(setOf("today", "daily"), titles(f.binding.list).toSet())

        CalendarFactory.selectDate(day(1), false)
        assertEquals(setOf("tomorrow", "daily"), titles(f.binding.list).toSet())

        // Idling lays out the RecyclerView so a view holder exists at position 0.
        idle()
        val first = titles(f.binding.list)[0]
        (f.binding.list.findViewHolderForAdapterPosition(0) as adapter.QuadrantDialogAdapter.Holder).binding.check.performClick()
        // The check marks the occurrence on the shown day finished; the lookup takes epoch
        // seconds.
        assertTrue(TodolistDatabase.getWidgetPlanedTodosByDate(day(1) / 1000)!!.single { it.title == first }.finished)

        idle()
        f.binding.list.findViewHolderForAdapterPosition(0)!!.itemView.performClick() // a tap opens the editor
        val started = shadowOf(host.activity).nextStartedActivity
        assertEquals(EditTodoActivity::class.java.name, started.component!!.className)
        assertEquals(first, started.getParcelableExtra<TodoBean>("extra_todo")!!.title)
    }

    @Test
    fun dateTabShowsTheTodosOfTheDayPicked() {
        todo("in two days", 1, day(2)); todo("done today", 0, day(0), finished = true)
        CalendarFactory.selectDate(day(0), false)
        val month = TabHost(DateFragment()).fragment as DateFragment
        assertEquals(View.VISIBLE, month.binding.calendar.getChildAt(0).visibility) // the month inside the calendar
        CalendarFactory.selectDate(day(2), true)
        assertEquals(listOf("in two days"), titles(month.binding.list))
        assertEquals(day(2), CalendarFactory.dayStartMillis(month.binding.calendar.date))

        AppHolder.kv.encode("hide_done", true) // the main screen's "hide done"
        val oneDay = TabHost(DateTodayFragment()).fragment as DateTodayFragment
        CalendarFactory.selectDate(day(0), false)
        assertEquals(emptyList<String>(), titles(oneDay.binding.list))
    }

    @Test
    fun dateTabScrollsPastTheMonthToEveryTodoOfTheDay() {
        (1..4).forEach { todo("todo $it", 0, day(0)) }
        CalendarFactory.selectDate(day(0), false)
        val month = TabHost(DateFragment()).fragment as DateFragment
        // RecyclerView creates children only for rows it lays out, so four children means every
        // row is placed below the month, and the enclosing NestedScrollView can scroll down to
        // reach them.
        assertEquals(4, month.binding.list.childCount) // each row laid out under the month, none cut off
        val page = generateSequence(month.binding.list.parent) { it.parent }.filterIsInstance<NestedScrollView>().first()
        assertTrue(page.canScrollVertically(1))
    }
}
