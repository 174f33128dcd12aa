/*
 * Deletes one date's mood; the token defaults to the stored session token.
 */
package todo.hbtyapp.plan.network.entities.requests

import todo.hbtyapp.plan.network.TokenSP

data class DeleteMoodRequest(val date: String, val token: String = TokenSP.token)
