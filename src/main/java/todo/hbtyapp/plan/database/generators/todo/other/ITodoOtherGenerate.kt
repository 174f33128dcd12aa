package todo.hbtyapp.plan.database.generators.todo.other

import todo.hbtyapp.plan.database.bean.TodoBean

interface ITodoOtherGenerate {
    suspend fun getUnfinishedPlanedOneDayTodosByDate(date: Long): Array<TodoBean>?
    suspend fun getTodoById(id: String): TodoBean?
    suspend fun doesAllPlanedTodosDone(date: Long): Boolean
    suspend fun doesHalfPlanedTodosDone(date: Long): Boolean
}
