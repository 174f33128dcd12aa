package plan

import todo.hbtyapp.plan.ActionLog
import todo.hbtyapp.plan.activity.dialog.TodoSortComparator
import todo.hbtyapp.plan.database.TodolistDatabase
import todo.hbtyapp.plan.database.bean.TodoBean

/** The todos planned on the day starting at [dayMillis], in their order; checked ones left out when [hideDone]. */
fun plannedTodos(dayMillis: Long, hideDone: Boolean): List<TodoBean> =
    TodolistDatabase.getWidgetPlanedTodosByDate(dayMillis / 1000).orEmpty()
        .filter { !(hideDone && it.finished) }
        .sortedWith(TodoSortComparator())

/** Stores the finished flag a row's check box set on [todo] and tells the lists. */
fun checkTodo(todo: TodoBean) {
    TodolistDatabase.updateTodoFinishStatus(todo, todo.finished)
    ActionLog.logCheck()
}
