package datetoday

import plan.DayListFragment
import todo.hbtyapp.plan.AppHolder
import todo.hbtyapp.plan.CalendarFactory
import java.text.SimpleDateFormat
import java.util.Locale

/** The date tab as one day: the todos of the date picked in the main screen's header. */
class DateTodayFragment : DayListFragment(null, AppHolder::isDateCompletedHidden) {

    override fun load() {
        super.load()
        if (view != null) binding.title.text = SimpleDateFormat("M月d日 EEEE", Locale.CHINA).format(CalendarFactory.selectedDate())
    }
}
