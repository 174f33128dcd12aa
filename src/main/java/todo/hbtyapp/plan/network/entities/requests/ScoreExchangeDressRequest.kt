/*
 * Names an item by id for an exchange; the token defaults to TokenSP.token.
 */
package todo.hbtyapp.plan.network.entities.requests

import todo.hbtyapp.plan.network.TokenSP

data class ScoreExchangeDressRequest(val id: String, val token: String = TokenSP.token)
