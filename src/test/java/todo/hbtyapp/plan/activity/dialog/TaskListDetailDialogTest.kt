package todo.hbtyapp.plan.activity.dialog

import adapter.QuadrantDialogAdapter
import android.view.View
import android.view.ViewGroup
import app.dialog.RepeatDialog
import app.dialog.TwoButtonDialog
import com.yanzhenjie.recyclerview.SwipeMenuView
import com.yanzhenjie.recyclerview.touch.DefaultItemTouchHelper
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers
import plan.TabHost
import plan.day
import plan.idle
import plan.todo
import plan.waitFor
import planed.page.PlanedFragment
import todo.hbtyapp.plan.database.TodolistDatabase

@RunWith(RobolectricTestRunner::class)
class TaskListDetailDialogTest {
    /**
     * This is today's start from day(0), in seconds, the unit both the dialog and the planed query
     * take.
     */
    private val date = day(0) / 1000

    private fun open(type: Int): Pair<TabHost, TaskListDetailDialog> {
        val host = TabHost(PlanedFragment())
        val dialog = TaskListDetailDialog(type, date)
        dialog.show(host.activity.supportFragmentManager, null)
        idle()
        return host to dialog
    }

    /**
     * Only rows that are laid out have holders, so !! fails for a position that is not bound.
     */
    private fun row(dialog: TaskListDetailDialog, position: Int) =
        dialog.binding.recyclerView.findViewHolderForAdapterPosition(position)!!

    private fun planed(type: Int) = TodolistDatabase.getWidgetPlanedTodosByDateAndType(date, type)!!

    @Test
    fun checkingARowStoresItDone() {
        todo("call", 0, day(0))
        val (_, dialog) = open(0)
        (row(dialog, 0) as QuadrantDialogAdapter.Holder).binding.check.performClick()
        waitFor { planed(0).single().finished }
        assertTrue(planed(0).single().timeFinish > 0)
    }

    @Test
    fun draggingARowSwapsTheStoredOrder() {
        // The higher sort value is expected first, so sort 2 puts first above second.
        todo("first", 1, day(0), sort = 2); todo("second", 1, day(0), sort = 1)
        val (_, dialog) = open(1)
        assertEquals(listOf("first", "second"), dialog.quadrantDialogAdapter.items.map { it.title })
        // The item touch helper is a private field of the list, read by reflection so the move
        // callback can be called without touch events.
        val touch = ReflectionHelpers.getField<DefaultItemTouchHelper>(dialog.binding.recyclerView, "mItemTouchHelper")
        touch.onItemMoveListener.onItemMove(row(dialog, 0), row(dialog, 1))
        // After the move, second must hold first's old sort value 2, and the comparator must then
        // order it first.
        waitFor { planed(1).single { it.title == "second" }.sort == 2L }
        assertEquals(listOf("second", "first"), planed(1).sortedWith(TodoSortComparator()).map { it.title })
    }

    @Test
    fun swipeDeleteRemovesATodoAndAsksAllOrLaterForARepeatingOne() {
        todo("once", 2, day(0))
        // This series starts two days back with a daily rule, so today's row is an occurrence.
        // Deleting it asks through RepeatDialog instead of TwoButtonDialog.
        val series = todo("daily", 3, day(-2), rule = "RRULE:FREQ=DAILY;INTERVAL=1")
        val (host, dialog) = open(2)
        clickDelete(dialog)
        val confirm = host.activity.supportFragmentManager.fragments.filterIsInstance<TwoButtonDialog>().single()
        confirm.binding.positiveButton.performClick()
        waitFor { planed(2).isEmpty() }

        val (host2, repeating) = open(3)
        clickDelete(repeating)
        val ask = host2.activity.supportFragmentManager.fragments.filterIsInstance<RepeatDialog>().single()
        ask.binding.okBtn.performClick() // "all" is preselected
        // Deleting all removes the parent record and leaves no child records.
        waitFor { runBlocking { TodolistDatabase.getTodoById(series.id) } == null }
        assertTrue(TodolistDatabase.getChildrenTodoBeansByParentId(series.id)!!.isEmpty())
    }

    /** Taps the red "删除" item of the first row's swipe menu. */
    private fun clickDelete(dialog: TaskListDetailDialog) {
        // The swipe menu is found by type and by having children somewhere in the row's tree. The
        // cast fails if none is found.
        val menu = find(row(dialog, 0).itemView) { it is SwipeMenuView && it.childCount > 0 } as ViewGroup
        menu.getChildAt(0).performClick()
        idle()
    }

    /**
     * The search is depth-first, checking the view itself before its children, and returns the
     * first match or null.
     */
    private fun find(view: View, match: (View) -> Boolean): View? {
        if (match(view)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), match)?.let { return it }
        return null
    }
}
