package todo.hbtyapp.plan.network.entities.responses

/** [token] names the code the server sent; login and bind send it back with the code. */
data class VerifyResponse(val token: String?)
