package todo.hbtyapp.plan.database

import android.content.Context
import android.os.Parcel
import com.tencent.mmkv.MMKV
import java.util.Calendar
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import todo.hbtyapp.plan.AppHolder
import todo.hbtyapp.plan.database.bean.TodoBean
import todo.hbtyapp.plan.database.bean.TodoCatBean

/**
 * Robolectric supplies the Application, Parcel and on-disk storage these tests need on the JVM.
 */
@RunWith(RobolectricTestRunner::class)
class TodolistDatabaseTest {
    private val ctx: Context = RuntimeEnvironment.getApplication()

    /** Epoch seconds of [day] January 2024 (the 1st is a Monday) at [hour]:00, local time. */
    private fun jan(day: Int, hour: Int = 9) =
        Calendar.getInstance().apply { clear(); set(2024, Calendar.JANUARY, day, hour, 0) }.timeInMillis / 1000

    private fun planed(day: Int) = TodolistDatabase.getWidgetPlanedTodosByDate(jan(day, 12))!!

    @Before
    fun open() {
        // MMKV is started first because, in the MMKV used here, opening any store before
        // initialize throws IllegalStateException.
        MMKV.initialize(ctx)
        AppHolder.attach(ctx)
        TodolistDatabase.init(ctx, null)
    }

    @Test
    fun todoIsSavedAndReadBack() = runBlocking {
        val todo = TodoBean(title = "read", description = "a book", type = 2, begin = jan(3), clock = jan(3, 8), cid = "c")
        TodolistDatabase.insertTodoBeans(todo)
        assertEquals(todo, TodolistDatabase.getTodoById(todo.id))
        assertEquals(listOf(todo), planed(3))
        // setDataPosition(0) rewinds the parcel; without it createFromParcel would start reading
        // after the written data.
        val parcel = Parcel.obtain().apply { todo.writeToParcel(this, 0); setDataPosition(0) } // as handed to the editor
        assertEquals(todo, TodoBean.createFromParcel(parcel))
        assertTrue(planed(4).isEmpty())
    }

    @Test
    fun weeklyTodoIsOnItsDaysAndDeletingThisAndLaterEndsIt() {
        // Jan 1 is a Monday, so MO,WE gives Jan 1, 3, 8 and 10 but not Tuesday the 2nd or Thursday
        // the 4th.
        val series = TodoBean(title = "gym", begin = jan(1), rule = "RRULE:FREQ=WEEKLY;INTERVAL=1;BYDAY=MO,WE")
        TodolistDatabase.insertTodoBeans(series)
        val onDay = { day: Int -> planed(day).any { it.pid == series.id } }
        assertEquals(listOf(true, false, true, false, true, true), listOf(1, 2, 3, 4, 8, 10).map(onDay))
        val occurrence = planed(10).single()
        // The occurrence keeps the series' 09:00 time, moved to its own date.
        assertEquals(jan(10), occurrence.begin)

        // "this and later", as TaskListDetailDialog does it
        series.end = occurrence.begin
        TodolistDatabase.updateTodoBean(series)
        // Long.MAX_VALUE as the upper bound takes every stored child from the cutoff on; a null
        // answer skips the delete.
        TodolistDatabase.getTodoBeansByPidInDateRange(series.id, occurrence.begin, Long.MAX_VALUE)?.let {
            TodolistDatabase.deleteTodoBean(*it)
        }
        // Jan 15 is a Monday, so it is false only because the series now ends at Jan 10.
        assertEquals(listOf(true, true, false, false), listOf(3, 8, 10, 15).map(onDay))
        assertTrue(TodolistDatabase.getChildrenTodoBeansByParentId(series.id)!!.all { it.begin < occurrence.begin })
    }

    @Test
    fun allAndHalfDoneCountTheDaysTodosWithOccurrences() = runBlocking {
        // Jan 5 holds a, b, c and the occurrence of the every-2-days series (Jan 1, 3, 5), four in
        // all with b and c done; "other day" is not counted.
        TodolistDatabase.insertTodoBeans(
            TodoBean(title = "a", begin = jan(5)), TodoBean(title = "b", begin = jan(5), finished = true),
            TodoBean(title = "c", begin = jan(5), finished = true), TodoBean(title = "other day", begin = jan(6)),
            TodoBean(title = "every 2 days", begin = jan(1), rule = "RRULE:FREQ=DAILY;INTERVAL=2"),
        )
        assertTrue(TodolistDatabase.doesHalfPlanedTodosDone(jan(5))) // 2 of 4
        assertFalse(TodolistDatabase.doesAllPlanedTodosDone(jan(5)))
        // The only Jan 5 entry with a pid is the occurrence of the daily series.
        TodolistDatabase.updateTodoFinishStatus(planed(5).single { it.pid != null }, true)
        assertFalse(TodolistDatabase.doesHalfPlanedTodosDone(jan(5))) // 3 of 4
        // After the occurrence is finished, "a" is the only unfinished entry left.
        TodolistDatabase.updateTodoFinishStatus(planed(5).single { !it.finished }, true)
        assertTrue(TodolistDatabase.doesAllPlanedTodosDone(jan(5)))
        // The series falls on odd days, so Jan 4 is empty, and an empty day does not count as all
        // done.
        assertFalse(TodolistDatabase.doesAllPlanedTodosDone(jan(4))) // nothing planned
    }

    @Test
    fun deletingACategoryMovesItsTodosToNone() {
        val category = TodoCatBean("work", null)
        TodolistDatabase.insertCategory(category)
        val todos = arrayOf(TodoBean(title = "x", cid = category.id), TodoBean(title = "y", cid = category.id))
        // "z" sits in a category that was never inserted and must keep its cid through the delete.
        TodolistDatabase.insertTodoBeans(*todos, TodoBean(title = "z", cid = "other"))

        // as ClassSetActivity deletes a category
        val inCategory = TodolistDatabase.getTodoBeansByCid(category.id)!!.onEach { it.cid = null }
        TodolistDatabase.updateTodoBean(*inCategory)
        TodolistDatabase.deleteCategory(category)

        assertNull(TodolistDatabase.getCategoryById(category.id))
        // x, y and z have no begin, so all three are dateless; only x and y had their cid cleared,
        // giving 2.
        assertEquals(2, TodolistDatabase.getDatelessTodoBeans()!!.count { it.cid == null })
        assertEquals(0, TodolistDatabase.getTodoBeansByCid(category.id)!!.size)
    }

    @Test
    fun monthStatisticsCountAddedAndFinishedTodosInTheRange() {
        // jan(32) is Feb 1 09:00 under Calendar's default leniency, the same instant as the range
        // end, and the counts below leave "february" out.
        TodolistDatabase.insertTodoBeans(
            TodoBean(title = "a", begin = jan(2), timeCreate = jan(1), type = 0),
            TodoBean(title = "b", begin = jan(2), timeCreate = jan(1), type = 3, finished = true, timeFinish = jan(2)),
            TodoBean(title = "c", begin = jan(31), timeCreate = jan(2), type = 3),
            TodoBean(title = "february", begin = jan(32), timeCreate = jan(32)),
        )
        val range = TodolistDatabase.getStatisticsByDateRange(jan(1), jan(32))
        // a, b and c are counted; a and c are unfinished.
        assertEquals(listOf(3, 2), listOf(range.count, range.unfinished))
        val graph = TodolistDatabase.getStatisticsAtDateRangeForGraph(jan(1), jan(32))
        assertEquals(listOf(3, 1, 1, 2), listOf(graph.add, graph.finished, graph.urgentImportant, graph.notUrgentImportant))
        // One entry per day from Jan 1 up to Feb 1.
        assertEquals(31, graph.histograms!!.size)
        // Index 1 is Jan 2, the day c was created and b finished, while a and b both begin that
        // day.
        assertEquals(1f, graph.histograms!![1].axisY)
    }

    @Test
    fun settingsAndTodosSurviveReinit() = runBlocking {
        AppHolder.currentCatId = "cat-1"
        val todo = TodoBean(title = "kept")
        TodolistDatabase.insertTodoBeans(todo)
        // Opening again in the same test makes both values come from stored state rather than from
        // memory.
        open()
        assertEquals("cat-1", AppHolder.currentCatId)
        assertEquals(todo, TodolistDatabase.getTodoById(todo.id))
    }
}
