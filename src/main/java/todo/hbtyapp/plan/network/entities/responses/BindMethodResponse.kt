/*
 * Answer with the user's sign-in methods; the list itself may be null.
 */
package todo.hbtyapp.plan.network.entities.responses

data class BindMethodResponse(val loginMethods: List<LoginMethod>?)
