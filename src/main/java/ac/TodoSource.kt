package ac

import todo.hbtyapp.plan.database.TodolistDatabase
import todo.hbtyapp.plan.database.bean.TodoBean
import timeutil.TimeUtils

/**
 * The todos the home-screen widgets list. A quadrant's type: 0 urgent and important, 1 urgent
 * not important, 2 neither, 3 important not urgent. "Today" is what is planned today; "all" is
 * every one-off todo.
 */
object TodoSource {
    fun urgentImportantToday() = today(0)
    fun urgentImportantAll() = all(0)
    fun urgentNotImportantToday() = today(1)
    fun urgentNotImportantAll() = all(1)
    fun notUrgentNotImportantToday() = today(2)
    fun notUrgentNotImportantAll() = all(2)
    fun notUrgentImportantToday() = today(3)
    fun notUrgentImportantAll() = all(3)

    /** Today's todos of every quadrant. */
    fun primaryList(): List<TodoBean> = TodolistDatabase.getWidgetPlanedTodosByDate(TimeUtils.nowSeconds()).orEmpty()

    /** Every one-off todo. */
    fun secondaryList(): List<TodoBean> = TodolistDatabase.getAllTodoBeans().orEmpty().filter { it.rule.isNullOrEmpty() }

    fun loadTodos(): List<TodoBean> = primaryList()

    private fun today(type: Int) = TodolistDatabase.getWidgetPlanedTodosByDateAndType(TimeUtils.nowSeconds(), type).orEmpty()

    private fun all(type: Int) = secondaryList().filter { it.type == type }
}
