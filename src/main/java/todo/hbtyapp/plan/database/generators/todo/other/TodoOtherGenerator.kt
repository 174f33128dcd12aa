package todo.hbtyapp.plan.database.generators.todo.other

import kotlin.math.ceil
import todo.hbtyapp.plan.database.AbstractTodolistDatabase
import todo.hbtyapp.plan.database.bean.TodoBean
import todo.hbtyapp.plan.database.generators.todo.AbstractPlanedGenerator

class TodoOtherGenerator(database: AbstractTodolistDatabase) : AbstractPlanedGenerator(database), ITodoOtherGenerate {
    override suspend fun doesAllPlanedTodosDone(date: Long): Boolean {
        val todos = getPlanedTodos(
                date,
                { database.daoTodo().findOneDayTodoBeansByDate(date) },
                { database.daoTodo().findRepeatDailyByDate(date) },
                { weekly, monthly, yearly -> database.daoTodo().findRepeatByDate(date, weekly, monthly, yearly) },
                false,
                false)
        // A null or empty list gives false, so a day with nothing planned never counts as all
        // done.
        return todos?.isNotEmpty() == true && todos.filter { it.finished }.size == todos.size
    }

    override suspend fun doesHalfPlanedTodosDone(date: Long): Boolean {
        val todos = getPlanedTodos(
                date,
                { database.daoTodo().findOneDayTodoBeansByDate(date) },
                { database.daoTodo().findRepeatDailyByDate(date) },
                { weekly, monthly, yearly -> database.daoTodo().findRepeatByDate(date, weekly, monthly, yearly) },
                false,
                false)
        return todos?.isNotEmpty() == true && todos.size > 3 && ceil(todos.size / 2.0).toInt() == todos.filter { it.finished }.size
    }

    override suspend fun getTodoById(id: String): TodoBean? {
        return database.daoTodo().findTodoById(id)
    }

    override suspend fun getUnfinishedPlanedOneDayTodosByDate(date: Long): Array<TodoBean>? {
        val todos = database.daoTodo().findOneDayTodoBeansByDate(date)
        return todos?.filter {
            !it.finished
        }?.toTypedArray()?.takeIf {
            it.isNotEmpty()
        }
    }
}
