/*
 * Names one item by id for a detail call; carries no token.
 */
package todo.hbtyapp.plan.network.entities.requests

data class GetDressUpDetailRequest(val id: String)
