package todo.hbtyapp.plan.network.entities.requests

import todo.hbtyapp.plan.network.TokenSP

/** Binds a sign-in method to the user of [token]; "sms" binds [mobile] after checking [code] against the verify token [id]. */
data class BindMethodRequest(
    val type: String,
    val id: String,
    val nickname: String = "",
    val mobile: String = "",
    val code: String = "",
    val token: String = TokenSP.token
)
