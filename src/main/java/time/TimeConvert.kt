package time

import todo.hbtyapp.plan.CalendarFactory
import java.util.Calendar

/** The start of the day [calendar] is on, epoch milliseconds (the form the selected date is kept in). */
fun toMillis(calendar: Calendar): Long = CalendarFactory.dayStartMillis(calendar.timeInMillis)
