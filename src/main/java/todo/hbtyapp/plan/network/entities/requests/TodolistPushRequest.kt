package todo.hbtyapp.plan.network.entities.requests

import todo.hbtyapp.plan.database.bean.DayAbsorbedRecordingBean
import todo.hbtyapp.plan.database.bean.TodoBean
import todo.hbtyapp.plan.database.bean.TodoCatBean

/** A backup of the database: the time it was taken (ms) and the rows of its three tables. Also the form of the backup file. */
class TodolistPushRequest(
    val time: Long,
    val todos: Array<TodoBean>,
    val categories: Array<TodoCatBean>,
    val records: Array<DayAbsorbedRecordingBean>
)
