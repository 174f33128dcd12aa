package todo.hbtyapp.plan.network.entities.responses

/** The envelope of every answer: {code, data, message}; 200 is success, 401 an unknown token. */
data class ReturnValues<T>(val code: Int, val data: T?, val message: String)
