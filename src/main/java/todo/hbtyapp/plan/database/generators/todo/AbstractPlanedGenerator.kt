package todo.hbtyapp.plan.database.generators.todo

import android.database.sqlite.SQLiteDatabase
import app.todo.helpers.RecurrenceRules
import kotlin.math.roundToLong
import todo.hbtyapp.plan.database.AbstractTodolistDatabase
import todo.hbtyapp.plan.database.bean.TodoBean
import todo.hbtyapp.plan.database.dayStart
import todo.hbtyapp.plan.database.nextDay

/**
 * The todos planned on a date: the one-day todos plus one occurrence of each series that falls on
 * it. An occurrence is the series' stored child row of that day, else a new child (id
 * "<parent id>@<day>", pid = parent id, begin = the day at the parent's time of day), written to the
 * table when [getPlanedTodos] is asked to persist, or when it is first updated.
 * A series covers the days from its begin's day; an occurrence beginning at or after a non-zero
 * end is not made.
 */
abstract class AbstractPlanedGenerator(protected val database: AbstractTodolistDatabase) {

    fun getPlanedTodos(
        date: Long,
        oneDay: () -> Array<TodoBean>?,
        daily: () -> Array<TodoBean>?,
        repeat: (weekly: String, monthly: String, yearly: String) -> Array<TodoBean>?,
        persist: Boolean,
        unfinishedOnly: Boolean
    ): Collection<TodoBean>? {
        val day = dayStart(date)
        val millis = day * 1000
        val series = daily().orEmpty().filter { onDailyInterval(it, day) } + repeat(
            RecurrenceRules.buildRule("RRULE:FREQ=WEEKLY", millis),
            RecurrenceRules.buildRule("RRULE:FREQ=MONTHLY", millis),
            RecurrenceRules.buildRule("RRULE:FREQ=YEARLY", millis)
        ).orEmpty()
        val todos = oneDay().orEmpty().toList() + series.mapNotNull { occurrence(it, day, persist) }
        return if (unfinishedOnly) todos.filter { !it.finished } else todos
    }

    private fun onDailyInterval(parent: TodoBean, day: Long): Boolean {
        val days = ((day - dayStart(parent.begin)) / 86400.0).roundToLong()
        return days >= 0 && days % RecurrenceRules.parseDailyInterval(parent.rule!!).coerceAtLeast(1) == 0L
    }

    private fun occurrence(parent: TodoBean, day: Long, persist: Boolean): TodoBean? {
        val startDay = dayStart(parent.begin)
        if (day < startDay) return null
        val begin = day + parent.begin - startDay
        if (parent.end != 0L && begin >= parent.end) return null
        database.daoTodo().findChildren(parent.id, day, nextDay(day) - 1).firstOrNull()?.let { return it }
        val child = parent.copy(
            id = "${parent.id}@$day", pid = parent.id, rule = null, begin = begin, end = 0,
            clock = if (parent.clock == 0L) 0 else parent.clock - parent.begin + begin,
            finished = false, timeFinish = 0, timeUpdate = 0, calendar = 0, absorbedDuration = 0, absorbedTotal = 0
        )
        if (persist) database.daoTodo().upsert(child, conflict = SQLiteDatabase.CONFLICT_IGNORE)
        return child
    }
}
