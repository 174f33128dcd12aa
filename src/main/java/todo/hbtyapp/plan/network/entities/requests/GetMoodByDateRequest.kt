/*
 * Asks for the mood of one date; the token defaults to TokenSP.token.
 */
package todo.hbtyapp.plan.network.entities.requests

import todo.hbtyapp.plan.network.TokenSP

data class GetMoodByDateRequest(val date: String, val token: String = TokenSP.token)
