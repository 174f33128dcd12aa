package app.todo.helpers

import android.content.Context
import androidx.fragment.app.FragmentManager
import app.dialog.RepeatDialog
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timeutil.TimeUtils
import todo.hbtyapp.plan.ActionLog
import todo.hbtyapp.plan.CalendarFactory
import todo.hbtyapp.plan.database.TodolistDatabase
import todo.hbtyapp.plan.database.bean.TodoBean
import todo.hbtyapp.plan.database.bean.TodoTempBean

/**
 * Saves the todo editor's buffer. A repeating todo asks first whether all of it changes, or this
 * occurrence ([TodoTempBean.beginForChild]) and the later ones: that ends the series there and
 * starts a new one with the changes.
 */
object SaveDialogHelper {

    fun save(
        context: Context,
        fm: FragmentManager,
        scope: CoroutineScope,
        todo: TodoBean,
        temp: TodoTempBean,
        onDone: (() -> Unit)? = null
    ) {
        if (todo.rule == null) {
            write(scope, onDone) {
                apply(todo, temp, temp.beginForChild)
                TodolistDatabase.updateTodoBean(todo)
            }
            return
        }
        val repeatDialog = RepeatDialog()
        repeatDialog.onRepeatAll = {
            write(scope, onDone) {
                // The series keeps its first day; only the other fields change.
                apply(todo, temp, todo.begin)
                val children = TodolistDatabase.getChildrenTodoBeansByParentId(todo.id).orEmpty()
                children.forEach {
                    it.title = todo.title; it.description = todo.description; it.type = todo.type; it.cid = todo.cid
                    // Each child keeps the parent's reminder offset from its begin. For example,
                    // parent begin 1000 and clock 1600 give a child beginning at 87400 a clock of
                    // 88000.
                    it.clock = if (todo.clock == 0L) 0L else todo.clock - todo.begin + it.begin
                    it.timeUpdate = todo.timeUpdate
                }
                TodolistDatabase.updateTodoBean(todo, *children)
            }
        }
        repeatDialog.onDateSelected = {
            write(scope, onDone) {
                val from = temp.beginForChild
                // Removes the stored occurrences of the old series from the edited day on, since
                // the new series replaces them.
                TodolistDatabase.getTodoBeansByPidInDateRange(todo.id, from, Long.MAX_VALUE)?.let {
                    TodolistDatabase.deleteTodoBean(*it)
                }
                val later = todo.copy(id = UUID.randomUUID().toString(), calendar = 0, absorbedDuration = 0, absorbedTotal = 0,
                    finished = false, timeFinish = 0, timeCreate = TimeUtils.now())
                apply(later, temp, from)
                // The old series now stops at the edited occurrence.
                todo.end = from
                todo.timeUpdate = TimeUtils.now()
                TodolistDatabase.updateTodoBean(todo, later)
            }
        }
        repeatDialog.show(fm, null)
    }

    /** Copies the buffer onto [target], beginning at [begin]; the reminder moves to that day (and is scheduled), none without a date. */
    private fun apply(target: TodoBean, temp: TodoTempBean, begin: Long) {
        target.title = temp.title.orEmpty()
        target.description = temp.description
        target.type = temp.type
        target.cid = temp.categoryId?.takeIf { it.isNotEmpty() }
        target.begin = begin
        target.rule = if (begin == 0L) null else temp.rule
        target.end = if (target.rule == null) 0L else temp.end
        // Moves the reminder's time of day onto the begin day: a reminder at 08:00 on any day,
        // with a begin on the 5th, gives 08:00 on the 5th.
        target.clock = if (begin == 0L || temp.clock == 0L) 0L else dayStart(begin) + temp.clock - dayStart(temp.clock)
        target.timeUpdate = TimeUtils.now()
        if (target.clock != 0L) CalendarFactory.setAlarm(target.clock * 1000, false)
    }

    private fun dayStart(seconds: Long) = CalendarFactory.dayStartMillis(seconds * 1000) / 1000

    /**
     * The block runs on the IO dispatcher. ActionLog and onDone run afterwards on the scope's
     * dispatcher; if the block throws, neither of them runs.
     */
    private fun write(scope: CoroutineScope, onDone: (() -> Unit)?, block: () -> Unit) {
        scope.launch {
            withContext(Dispatchers.IO) { block() }
            ActionLog.notifyChanged()
            onDone?.invoke()
        }
    }
}
