/*
 * Request body holding only the token, which defaults to TokenSP.token.
 */
package todo.hbtyapp.plan.network.entities.requests

import todo.hbtyapp.plan.network.TokenSP

data class GetMoodListRequest(val token: String = TokenSP.token)
