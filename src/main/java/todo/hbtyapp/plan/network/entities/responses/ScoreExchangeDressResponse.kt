/*
 * Answer to an exchange: one score integer and no item data.
 */
package todo.hbtyapp.plan.network.entities.responses

data class ScoreExchangeDressResponse(val score: Int)
