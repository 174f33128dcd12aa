/*
 * Shows DayListFragment's day list under a calendar view that is kept on CalendarFactory's
 * selected date. Picking a day stores it through selectDate. Each load then moves the calendar to
 * the stored date when the two differ.
 */
package date

import android.os.Bundle
import android.view.View
import plan.DayListFragment
import todo.hbtyapp.plan.AppHolder
import todo.hbtyapp.plan.CalendarFactory

/** The date tab as a month: a day picked in the calendar shows its todos below. */
class DateFragment : DayListFragment("日期", AppHolder::isDateCompletedHidden) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.calendar.visibility = View.VISIBLE
        binding.calendar.date = CalendarFactory.selectedDateMillis()
        binding.calendar.setOnDateChangeListener { _, year, month, day ->
            val picked = CalendarFactory.newCalendar().apply { clear(); set(year, month, day) }
            CalendarFactory.selectDate(picked.timeInMillis, true)
        }
    }

    override fun load() {
        super.load()
        // load can run while there is no view. Comparing first leaves the calendar alone when it
        // already shows the date.
        if (view != null && binding.calendar.date != CalendarFactory.selectedDateMillis()) {
            binding.calendar.date = CalendarFactory.selectedDateMillis()
        }
    }
}
