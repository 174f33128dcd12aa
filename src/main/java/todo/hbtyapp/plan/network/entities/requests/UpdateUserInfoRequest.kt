package todo.hbtyapp.plan.network.entities.requests

import todo.hbtyapp.plan.network.TokenSP

/** The server finds the user by [token]. */
data class UpdateUserInfoRequest(
    val nickname: String?,
    val sex: Int?,
    val birthday: String?,
    val push: String?,
    val photo: String?,
    val token: String = TokenSP.token
)
