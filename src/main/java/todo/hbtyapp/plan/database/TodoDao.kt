package todo.hbtyapp.plan.database

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import app.todo.helpers.RecurrenceRules
import java.util.Calendar
import todo.hbtyapp.plan.CalendarFactory
import todo.hbtyapp.plan.database.bean.TodoBean

/** Start of the local day holding [seconds], in epoch seconds. */
internal fun dayStart(seconds: Long): Long = CalendarFactory.dayStartMillis(seconds * 1000) / 1000

/** Start of the day after the one starting at [day]. */
internal fun nextDay(day: Long): Long =
    CalendarFactory.newCalendar().apply { timeInMillis = day * 1000; add(Calendar.DAY_OF_MONTH, 1) }.timeInMillis / 1000

/** Queries of the "todo" table. Dates are any second of the day, epoch seconds. */
class TodoDao(private val database: AbstractTodolistDatabase) {

    fun findTodoById(id: String): TodoBean? = query("id = ?", id).firstOrNull()

    /** Todos that do not repeat, planned on the day of [date]. */
    fun findOneDayTodoBeansByDate(date: Long): Array<TodoBean>? {
        val day = dayStart(date)
        return query("pid IS NULL AND (rule IS NULL OR rule = '') AND begin_time >= ? AND begin_time < ?", day, nextDay(day))
            .toTypedArray()
    }

    /** Daily series begun by the day of [date]. */
    fun findRepeatDailyByDate(date: Long): Array<TodoBean>? =
        query("pid IS NULL AND rule LIKE ? AND begin_time < ?",
            RecurrenceRules.buildRule("RRULE:FREQ=DAILY", date * 1000), nextDay(dayStart(date))).toTypedArray()

    /** Series begun by the day of [date] whose rule matches one of the LIKE patterns. */
    fun findRepeatByDate(date: Long, weekly: String, monthly: String, yearly: String): Array<TodoBean>? =
        query("pid IS NULL AND (rule LIKE ? OR rule LIKE ? OR rule LIKE ?) AND begin_time < ?",
            weekly, monthly, yearly, nextDay(dayStart(date))).toTypedArray()

    /** Occurrences of series [pid] beginning in [from]..[to]. */
    fun findChildren(pid: String, from: Long, to: Long): List<TodoBean> =
        query("pid = ? AND begin_time >= ? AND begin_time <= ?", pid, from, to)

    fun query(where: String?, vararg args: Any): List<TodoBean> =
        database.readableDatabase.query("todo", null, where, args.map { it.toString() }.toTypedArray(), null, null, "sort DESC")
            .use { c -> generateSequence { if (c.moveToNext()) read(c) else null }.toList() }

    fun count(where: String, vararg args: Any): Int =
        database.readableDatabase.rawQuery("SELECT COUNT(*) FROM todo WHERE $where", args.map { it.toString() }.toTypedArray())
            .use { if (it.moveToFirst()) it.getInt(0) else 0 }

    /** Inserts or replaces each todo by id. */
    fun upsert(vararg todos: TodoBean, conflict: Int = SQLiteDatabase.CONFLICT_REPLACE) {
        val db = database.writableDatabase
        db.beginTransaction()
        try {
            todos.forEach { db.insertWithOnConflict("todo", null, values(it), conflict) }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    fun delete(vararg todos: TodoBean) {
        todos.forEach { database.writableDatabase.delete("todo", "id = ?", arrayOf(it.id)) }
    }

    private fun values(t: TodoBean) = ContentValues().apply {
        put("id", t.id); put("pid", t.pid); put("cid", t.cid); put("title", t.title); put("description", t.description)
        put("type", t.type); put("sort", t.sort); put("begin_time", t.begin); put("end_time", t.end); put("clock", t.clock)
        put("rule", t.rule); put("finished", t.finished); put("time_finish", t.timeFinish); put("time_update", t.timeUpdate)
        put("time_create", t.timeCreate); put("calendar", t.calendar); put("absorbed_duration", t.absorbedDuration)
        put("absorbed_total", t.absorbedTotal)
    }

    private fun read(c: Cursor): TodoBean {
        fun s(n: String) = c.getString(c.getColumnIndexOrThrow(n))
        fun l(n: String) = c.getLong(c.getColumnIndexOrThrow(n))
        return TodoBean(
            s("id"), s("pid"), s("cid"), s("title"), s("description"), l("type").toInt(), l("sort"), l("begin_time"),
            l("end_time"), l("clock"), s("rule"), l("finished") != 0L, l("time_finish"), l("time_update"),
            l("time_create"), l("calendar"), l("absorbed_duration"), l("absorbed_total").toInt()
        )
    }
}
