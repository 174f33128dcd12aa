package todo.hbtyapp.plan.network.entities.requests

import todo.hbtyapp.plan.network.TokenSP

/** The server finds the user by [token]. */
data class GetUserInfoRequest(val token: String = TokenSP.token)
