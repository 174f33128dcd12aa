package todo.hbtyapp.plan

import todo.hbtyapp.plan.database.TodolistDatabase
import todo.hbtyapp.plan.network.TodolistNetwork
import todo.hbtyapp.plan.network.entities.requests.TodolistPushRequest
import todo.hbtyapp.plan.network.entities.responses.ReturnValues
import todo.hbtyapp.plan.network.entities.responses.TodolistPushResponse

/** Backs the database up to the server. */
object PushRepository {
    /** Sends all todos, categories and focus records; null when signed out or the server is not reached. */
    suspend fun sendPush(): ReturnValues<TodolistPushResponse>? = TodolistNetwork.backup(
        TodolistPushRequest(
            System.currentTimeMillis(),
            TodolistDatabase.getAllTodoBeans().orEmpty().toTypedArray(),
            TodolistDatabase.categories().toTypedArray(),
            TodolistDatabase.getAllAbsorbedRecords().toTypedArray()
        )
    )
}
