package todo.hbtyapp.plan.network.entities.responses

/** The time of the stored backup. */
data class TodolistPushResponse(val time: Long)
