/*
 * Asks for the dress list; the token defaults to TokenSP.token when built.
 */
package todo.hbtyapp.plan.network.entities.requests

import todo.hbtyapp.plan.network.TokenSP

data class GetDressListRequest(val token: String = TokenSP.token)
