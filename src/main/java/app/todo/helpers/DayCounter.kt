package app.todo.helpers

import todo.hbtyapp.plan.CalendarFactory
import todo.hbtyapp.plan.database.bean.TodoBean
import kotlin.math.roundToInt

/** Whole days from today to a day (negative: the day has passed), for the countdown widget. */
object DayCounter {
    /** Days to the day [seconds] (epoch seconds) falls on. */
    fun daysUntilTime(seconds: Long): Int {
        val today = CalendarFactory.dayStartMillis(System.currentTimeMillis())
        return ((CalendarFactory.dayStartMillis(seconds * 1000) - today) / 86_400_000.0).roundToInt()
    }

    /** Days to the todo's day (a series: its first day). */
    fun daysUntilTodo(todo: TodoBean): Int = daysUntilTime(todo.begin)
}
