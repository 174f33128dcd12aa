/*
 * Answer with the sign-in method list after an unbind; it may be null.
 */
package todo.hbtyapp.plan.network.entities.responses

data class UnbindMethodResponse(val loginMethods: List<LoginMethod>?)
