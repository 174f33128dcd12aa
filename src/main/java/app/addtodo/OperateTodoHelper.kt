/*
 * Deletes and inserts to-do items, and sets a reminder alarm for new ones. delete checks whether
 * the item has a pid: items with one are occurrences of a repeating series and go to the repeat
 * dialog, others to a two-button confirmation. Dialog callbacks launch on the given scope, run
 * database work on the IO dispatcher, log the action, then call the caller's callback and dismiss.
 * insert stores the item and, if it has a begin time, finds the first date its recurrence rule
 * allows and sets an alarm there. Each helper reuses one instance of each dialog, so every delete
 * call replaces the callbacks set by the one before.
 */
package app.addtodo

import androidx.fragment.app.FragmentManager
import app.dialog.RepeatDialog
import app.dialog.TwoButtonDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import todo.hbtyapp.plan.ActionLog
import todo.hbtyapp.plan.CalendarFactory
import todo.hbtyapp.plan.database.TodolistDatabase
import todo.hbtyapp.plan.database.bean.TodoBean
import java.util.Calendar

class OperateTodoHelper(private val fragmentManager: FragmentManager, private val scope: CoroutineScope) {
    /**
     * Shared by every repeat delete; deleteMode and the three callbacks are reassigned on each
     * call.
     */
    private val repeatDialog: RepeatDialog = RepeatDialog()
    private val normalDialog: TwoButtonDialog = TwoButtonDialog()

    /**
     * Positive deletes the item before logging and notifying; negative only reports cancel and
     * closes the dialog.
     */
    private fun deleteNormal(bean: TodoBean, onDelete: (() -> Unit)?, onCancel: (() -> Unit)?) {
        normalDialog.onPositive = {
            scope.launch {
                withContext(Dispatchers.IO) { TodolistDatabase.deleteTodoBean(bean) }
                ActionLog.log()
                onDelete?.invoke()
                normalDialog.dismiss()
            }
        }
        normalDialog.onNegative = {
            onCancel?.invoke()
            normalDialog.dismiss()
        }
        normalDialog.show(fragmentManager, null)
    }

    /**
     * pid holds the parent series record's id; the !! calls rely on delete routing here only when
     * pid is non-null.
     */
    private fun deleteRepeat(bean: TodoBean, onDelete: (() -> Unit)?, onCancel: (() -> Unit)?) {
        repeatDialog.deleteMode = true
        // Removes the whole series: every child of the parent first, then the parent, all in one
        // IO block.
        repeatDialog.onRepeatAll = {
            scope.launch {
                val repeatBean = withContext(Dispatchers.IO) {
                    TodolistDatabase.getTodoById(bean.pid!!)
                }
                repeatBean?.let {
                    withContext(Dispatchers.IO) {
                        // A null child list just skips the child delete, and the parent is still
                        // removed.
                        TodolistDatabase.getChildrenTodoBeansByParentId(repeatBean.id)?.let {
                            TodolistDatabase.deleteTodoBean(*it)
                        }
                        TodolistDatabase.deleteTodoBean(repeatBean)
                    }
                    ActionLog.log()
                    repeatDialog.dismiss()
                }
                onDelete?.invoke()
            }
        }
        // The chosen date passed in is not used; the cut-off is always this occurrence's begin.
        repeatDialog.onDateSelected = { _ ->
            scope.launch {
                val repeatBean = withContext(Dispatchers.IO) {
                    TodolistDatabase.getTodoById(bean.pid!!)
                }
                repeatBean?.let {
                    // End the series at this occurrence and remove the later ones
                    it.end = bean.begin
                    withContext(Dispatchers.IO) {
                        TodolistDatabase.updateTodoBean(it)
                        // The upper bound Long.MAX_VALUE takes in every occurrence from bean.begin
                        // onward.
                        TodolistDatabase.getTodoBeansByPidInDateRange(
                            repeatBean.id,
                            bean.begin,
                            Long.MAX_VALUE
                        )?.let {
                            TodolistDatabase.deleteTodoBean(*it)
                        }
                    }
                    ActionLog.log()
                    repeatDialog.dismiss()
                }
                onDelete?.invoke()
            }
        }
        // Skip calls onCancel directly, with no database work.
        repeatDialog.onSkip = onCancel
        repeatDialog.show(fragmentManager, null)
    }

    fun delete(bean: TodoBean, onDelete: (() -> Unit)? = null, onCancel: (() -> Unit)? = null) {
        if (bean.pid != null) {
            deleteRepeat(bean, onDelete, onCancel)
        } else {
            deleteNormal(bean, onDelete, onCancel)
        }
    }

    /**
     * Must be called from a coroutine; begin is read as seconds, since it is multiplied by 1000
     * below, and 0 means no reminder.
     */
    suspend fun insert(bean: TodoBean) {
        withContext(Dispatchers.IO) { TodolistDatabase.insertTodoBeans(bean) }
        ActionLog.log()
        if (bean.begin != 0L) {
            // With no rule or a daily rule, begin is itself an occurrence, so the alarm goes
            // there.
            if (bean.rule == null || bean.rule!!.startsWith("RRULE:FREQ=DAILY")) {
                CalendarFactory.setBeginAlarm(bean.begin, false, false)
            } else {
                val c: Calendar = CalendarFactory.getCalendar().apply { timeInMillis = bean.begin * 1000 }
                if (bean.rule!!.startsWith("RRULE:FREQ=WEEKLY")) {
                    // The text after the last "=" is the day list; for
                    // "RRULE:FREQ=WEEKLY;BYDAY=MO,WE" that is "MO,WE".
                    val rp = bean.rule!!.substring(bean.rule!!.lastIndexOf("=") + 1)
                    // Index into week with Monday as 0
                    val cd = (c[Calendar.DAY_OF_WEEK] + 5) % 7
                    val week = arrayOf("MO", "TU", "WE", "TH", "FR", "SA", "SU")
                    // Calendar gives SUNDAY as 1 and MONDAY as 2, so they map to (1+5)%7=6 ("SU")
                    // and 0 ("MO").
                    if (rp.contains(week[cd])) {
                        CalendarFactory.setBeginAlarm(bean.begin, false, false)
                    } else {
                        // Later days of this week are tried first, then earlier days, which fall
                        // in the next week (+7).
                        val week1 = week.copyOfRange(0, cd)
                        val week2 = week.copyOfRange(cd + 1, week.size)
                        val first1 = week2.firstOrNull { rp.contains(it) }
                        if (first1 != null) {
                            // Moves forward by days (Monday-first indexes), so a Sunday lands
                            // after the begin whatever the locale's first day of the week.
                            c.add(Calendar.DAY_OF_MONTH, week.indexOf(first1) - cd)
                            CalendarFactory.setAlarm(c.timeInMillis, false)
                        } else {
                            val first2 = week1.firstOrNull { rp.contains(it) }
                            if (first2 != null) {
                                // Example: begin on Thursday (cd 3) with "MO,WE"; nothing matches
                                // Friday to Sunday, so MO gives 0-3+7=4 days ahead, the next
                                // Monday.
                                c.add(Calendar.DAY_OF_MONTH, week.indexOf(first2) - cd + 7)
                                CalendarFactory.setAlarm(c.timeInMillis, false)
                            }
                        }
                    }
                } else if (bean.rule!!.startsWith("RRULE:FREQ=MONTHLY")) {
                    // Example: rp 15 and begin on the 20th gives the 15th of next month; begin on
                    // the 10th gives the 15th of this month.
                    val rp = bean.rule!!.substring(bean.rule!!.lastIndexOf("=") + 1).toInt()
                    val cd = c[Calendar.DAY_OF_MONTH]
                    if (rp == cd) {
                        CalendarFactory.setBeginAlarm(bean.begin, false, false)
                    } else if (cd > rp) {
                        // The month is advanced before the day is set, so the day is placed in the
                        // following month.
                        c.add(Calendar.MONTH, 1)
                        c[Calendar.DAY_OF_MONTH] = rp
                        CalendarFactory.setAlarm(c.timeInMillis, false)
                    } else {
                        c[Calendar.DAY_OF_MONTH] = rp
                        CalendarFactory.setAlarm(c.timeInMillis, false)
                    }
                } else if (bean.rule!!.startsWith("RRULE:FREQ=YEARLY")) {
                    // Month follows the first "=", day of month the last one
                    val rp = bean.rule!!.substring(bean.rule!!.indexOf("BYMONTH"))
                    // For "RRULE:FREQ=YEARLY;BYMONTH=3;BYMONTHDAY=8", rp is
                    // "BYMONTH=3;BYMONTHDAY=8", which gives rpm 3 and rpd 8.
                    val rpm = rp
                        .substring(rp.indexOf("=") + 1, rp.indexOf(";")).toInt()
                    val rpd = rp.substring(rp.lastIndexOf("=") + 1).toInt()
                    // Calendar.MONTH counts from 0, hence +1 here and rpm - 1 whenever the month
                    // is set.
                    val cm = c[Calendar.MONTH] + 1
                    val cd = c[Calendar.DAY_OF_MONTH]
                    if (rpm == cm) {
                        if (rpd == cd) {
                            CalendarFactory.setBeginAlarm(bean.begin, false, false)
                        } else if (rpd < cd) {
                            // The target day in this month has already passed, so the alarm goes
                            // to the next year.
                            c.add(Calendar.YEAR, 1)
                            c[Calendar.MONTH] = rpm - 1
                            c[Calendar.DAY_OF_MONTH] = rpd
                            CalendarFactory.setAlarm(c.timeInMillis, false)
                        } else {
                            c[Calendar.DAY_OF_MONTH] = rpd
                            CalendarFactory.setAlarm(c.timeInMillis, false)
                        }
                    } else if (rpm < cm) {
                        c.add(Calendar.YEAR, 1)
                        c[Calendar.MONTH] = rpm - 1
                        c[Calendar.DAY_OF_MONTH] = rpd
                        CalendarFactory.setAlarm(c.timeInMillis, false)
                    } else {
                        // The target month is still ahead this year, so only the month and day
                        // change.
                        c[Calendar.MONTH] = rpm - 1
                        c[Calendar.DAY_OF_MONTH] = rpd
                        CalendarFactory.setAlarm(c.timeInMillis, false)
                    }
                }
            }
        }
    }

}
