package todo.hbtyapp.plan

import todo.hbtyapp.plan.database.TodolistDatabase
import todo.hbtyapp.plan.network.TodolistNetwork
import todo.hbtyapp.plan.network.entities.requests.TodolistPullRequest

/** Syncs the database with the backup on the server. */
object SyncRepository {
    /**
     * Pulls the backup and merges it in: rows missing here are added, and a todo changed later in the
     * backup replaces ours. False when signed out, the server is not reached or the backup is unusable.
     */
    suspend fun checkSync(): Boolean {
        val backup = TodolistNetwork.backDown(TodolistPullRequest())?.takeIf { it.code == 200 }?.data ?: return false
        backup.todos.forEach { todo ->
            val local = TodolistDatabase.getTodoById(todo.id)
            if (local == null || todo.timeUpdate > local.timeUpdate) TodolistDatabase.insertTodoBeans(todo)
        }
        backup.categories.forEach { if (TodolistDatabase.getCategoryById(it.id) == null) TodolistDatabase.updateCategory(it) }
        backup.records.forEach { if (TodolistDatabase.getByIdAbsorbedRecord(it.id) == null) TodolistDatabase.updateByIdAbsorbedRecord(it) }
        return true
    }

    /** The session check: pushes a backup; its code 401 means the session is gone. */
    suspend fun fetchPushResponse() = PushRepository.sendPush()
}
