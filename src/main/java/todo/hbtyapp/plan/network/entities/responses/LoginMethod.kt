package todo.hbtyapp.plan.network.entities.responses

/** A sign-in method ("qq", "wechat", "mobile") and whether the user has it bound. */
data class LoginMethod(val type: String, val isBound: Boolean)
