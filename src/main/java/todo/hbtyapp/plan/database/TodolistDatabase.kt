package todo.hbtyapp.plan.database

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import todo.hbtyapp.plan.database.bean.DayAbsorbedRecordingBean
import todo.hbtyapp.plan.database.bean.TodoBean
import todo.hbtyapp.plan.database.bean.TodoCatBean
import todo.hbtyapp.plan.database.generators.graph.bean.StatAtDate
import todo.hbtyapp.plan.database.generators.graph.bean.StatRange
import todo.hbtyapp.plan.database.generators.todo.other.ITodoOtherGenerate
import todo.hbtyapp.plan.database.generators.todo.other.TodoOtherGenerator

/**
 * The app's data: todos, categories and focus records. [init] opens it. Dates are any second of
 * the day (local time), times epoch seconds. The planned todos of a date come from
 * [TodoOtherGenerator] (see AbstractPlanedGenerator for repeating todos).
 */
object TodolistDatabase : ITodoOtherGenerate {
    private class Database(context: Context, name: String?) : AbstractTodolistDatabase(context, name) {
        private val dao = TodoDao(this)
        override fun daoTodo() = dao
    }

    /**
     * Set only by init; reading either field before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var database: AbstractTodolistDatabase
    private lateinit var other: TodoOtherGenerator
    /**
     * Resolved on each use, so after a second init the DAO of the new file is used.
     */
    private val dao get() = database.daoTodo()
    private fun now() = System.currentTimeMillis() / 1000

    /** Opens the database file [name] (null: the app's default one). */
    fun init(context: Context, name: String?) {
        // Closing the previous helper lets init be called again without leaving the old file open.
        if (::database.isInitialized) database.close()
        database = Database(context.applicationContext ?: context, name)
        // The generator is rebuilt on the new helper so that it and the DAO read the same file.
        other = TodoOtherGenerator(database)
    }

    override suspend fun getTodoById(id: String): TodoBean? = other.getTodoById(id)
    override suspend fun getUnfinishedPlanedOneDayTodosByDate(date: Long) = other.getUnfinishedPlanedOneDayTodosByDate(date)
    override suspend fun doesAllPlanedTodosDone(date: Long) = other.doesAllPlanedTodosDone(date)
    override suspend fun doesHalfPlanedTodosDone(date: Long) = other.doesHalfPlanedTodosDone(date)

    // --- todos
    fun insertTodoBeans(vararg todos: TodoBean) = dao.upsert(*todos)

    /** Writes each todo; an occurrence not stored yet is stored. */
    fun updateTodoBean(vararg todos: TodoBean) = dao.upsert(*todos)

    fun updateTodoFinishStatus(todo: TodoBean, finished: Boolean) {
        todo.finished = finished
        todo.timeFinish = if (finished) now() else 0
        todo.timeUpdate = now()
        // upsert replaces by id, so an occurrence that is not stored yet is inserted.
        dao.upsert(todo)
    }

    fun deleteTodoBean(vararg todos: TodoBean) = dao.delete(*todos)

    fun getChildrenTodoBeansByParentId(pid: String): Array<TodoBean>? = dao.query("pid = ?", pid).toTypedArray()

    fun getTodoBeansByPidInDateRange(pid: String, from: Long, to: Long): Array<TodoBean>? =
        dao.findChildren(pid, from, to).toTypedArray()

    fun getTodoBeansByCid(cid: String): Array<TodoBean>? = dao.query("cid = ?", cid).toTypedArray()

    fun getAllTodoBeans(): List<TodoBean>? = dao.query(null)

    /** The todos the user added (occurrences of a series not counted). */
    fun getAllTodoBeansSize(): Int = dao.count("pid IS NULL")

    fun getDatelessTodoBeans(): List<TodoBean>? = dao.query("pid IS NULL AND begin_time = 0")

    fun getDatelessTodoBeansByTypeSync(type: Int): List<TodoBean>? =
        dao.query("pid IS NULL AND begin_time = 0 AND type = ?", type)

    /** The todos planned on [date], each occurrence stored so that later updates and reads find it. */
    fun getWidgetPlanedTodosByDate(date: Long): List<TodoBean>? = planed(date, true).toList()

    fun getWidgetPlanedTodosByDateAndType(date: Long, type: Int): List<TodoBean>? =
        planed(date, true).filter { it.type == type }

    /**
     * The widget readers pass persist as true and the statistics pass false. The lambdas capture
     * date, and the generator supplies the weekly, monthly and yearly LIKE patterns to the third
     * one. A null result becomes an empty collection.
     */
    private fun planed(date: Long, persist: Boolean): Collection<TodoBean> = other.getPlanedTodos(
        date,
        { dao.findOneDayTodoBeansByDate(date) },
        { dao.findRepeatDailyByDate(date) },
        { weekly, monthly, yearly -> dao.findRepeatByDate(date, weekly, monthly, yearly) },
        persist,
        false
    ).orEmpty()

    fun getAddTodoCountToday(): Int {
        // Today is the half-open range from dayStart(now) up to the next day's start.
        val day = dayStart(now())
        return dao.count("pid IS NULL AND time_create >= ? AND time_create < ?", day, nextDay(day))
    }

    fun getFinishedTodoCountToday(): Int {
        val day = dayStart(now())
        // There is no pid filter, so finished occurrences of a series count as well, unlike the
        // added count above.
        return dao.count("finished = 1 AND time_finish >= ? AND time_finish < ?", day, nextDay(day))
    }

    /** The days on which at least one todo was finished. */
    fun getFinishedDays(): Int = dao.query("finished = 1 AND time_finish > 0").map { dayStart(it.timeFinish) }.distinct().size

    // --- statistics over the days from the day of [start] up to, not including, the day of [end]
    private fun days(start: Long, end: Long): List<Long> =
        generateSequence(dayStart(start)) { nextDay(it) }.takeWhile { it < dayStart(end) }.toList()

    /**
     * Each day is expanded separately, so a series counts once per day it occurs. For example, 4
     * planned and 3 finished give StatRange(4, 1, 0.75), and an empty range gives a ratio of 0
     * instead of dividing by zero.
     */
    fun getStatisticsByDateRange(start: Long, end: Long): StatRange {
        val todos = days(start, end).flatMap { planed(it, false) }
        val finished = todos.count { it.finished }
        return StatRange(todos.size, todos.size - finished, if (todos.isEmpty()) 0f else finished.toFloat() / todos.size)
    }

    /** Quadrant counts (type 0..3) of the planned todos, the finished ones per day, the added ones, per category (none without todos). */
    fun getStatisticsAtDateRangeForGraph(start: Long, end: Long): StatAtDate {
        // One list per day keeps one histogram value per day in day order; the flattened list
        // feeds the type and category counts.
        val perDay = days(start, end).map { planed(it, false) }
        val todos = perDay.flatten()
        val byType = todos.groupingBy { it.type }.eachCount()
        val byCategory = todos.groupingBy { it.cid }.eachCount()
        return StatAtDate(
            byType[0] ?: 0, byType[1] ?: 0, byType[2] ?: 0, byType[3] ?: 0,
            todos.count { it.finished },
            dao.count("pid IS NULL AND time_create >= ? AND time_create < ?", dayStart(start), dayStart(end)),
            perDay.map { day -> StatAtDate.Histogram(day.count { it.finished }.toFloat()) },
            if (todos.isEmpty()) null else categories().map { StatAtDate.Category(it.name, byCategory[it.id] ?: 0) }.toMutableList()
        )
    }

    // --- categories
    internal fun categories(): List<TodoCatBean> =
        database.readableDatabase.query("category", null, null, null, null, null, "sort").use { c ->
            generateSequence { if (c.moveToNext()) TodoCatBean(c.getString(0), c.getString(1), c.getString(2), c.getInt(3)) else null }
                .toList()
        }

    internal fun clearCategories() {
        database.writableDatabase.delete("category", null, null)
    }

    /**
     * Loads every category and filters in memory.
     */
    fun getCategoryById(id: String): TodoCatBean? = categories().firstOrNull { it.id == id }

    /** Adds [category] after the others. */
    fun insertCategory(category: TodoCatBean) {
        // The new sort is one above the current maximum, or 1 for an empty table. For example,
        // sorts 1, 2 and 5 give 6.
        category.sort = (categories().maxOfOrNull { it.sort } ?: 0) + 1
        // The write replaces by id, so a category whose id already exists is overwritten with the
        // new sort.
        updateCategory(category)
    }

    fun updateCategory(category: TodoCatBean) {
        val values = ContentValues().apply {
            put("id", category.id); put("name", category.name); put("url", category.url); put("sort", category.sort)
        }
        // CONFLICT_REPLACE makes this an insert-or-replace keyed on the id primary key.
        database.writableDatabase.insertWithOnConflict("category", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun deleteCategory(category: TodoCatBean) {
        database.writableDatabase.delete("category", "id = ?", arrayOf(category.id))
    }

    // --- focus records
    fun getByIdAbsorbedRecord(id: String): DayAbsorbedRecordingBean? =
        database.readableDatabase.query("absorbed_record", null, "id = ?", arrayOf(id), null, null, null).use { c ->
            if (!c.moveToFirst()) null else DayAbsorbedRecordingBean(
                c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5),
                c.getString(6), c.getLong(7)
            )
        }

    /** Writes the record under its id (a new id adds it). */
    fun updateByIdAbsorbedRecord(record: DayAbsorbedRecordingBean) {
        val values = ContentValues().apply {
            put("id", record.id); put("task_name", record.taskName); put("title_type", record.titleType)
            put("absorbed_time", record.absorbedTime); put("pause_time", record.pauseTime)
            put("start_time", record.startTime); put("end_time", record.endTime); put("create_time", record.createTime)
        }
        // Keyed on the id primary key, so an existing id is replaced and a new one is added.
        database.writableDatabase.insertWithOnConflict("absorbed_record", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun deleteAbsorbedRecord(record: DayAbsorbedRecordingBean) {
        database.writableDatabase.delete("absorbed_record", "id = ?", arrayOf(record.id))
    }

    // --- backup
    /** All focus records, oldest first. */
    fun getAllAbsorbedRecords(): List<DayAbsorbedRecordingBean> =
        database.readableDatabase.query("absorbed_record", null, null, null, null, null, "create_time").use { c ->
            generateSequence {
                // Columns are read by position, relying on the column order of the absorbed_record
                // CREATE TABLE, with create_time last as a long.
                if (!c.moveToNext()) null else DayAbsorbedRecordingBean(
                    c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5),
                    c.getString(6), c.getLong(7)
                )
            }.toList()
        }
}
