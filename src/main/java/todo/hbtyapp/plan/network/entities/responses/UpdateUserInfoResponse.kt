/*
 * Answer with the user's info after an update; it may be null.
 */
package todo.hbtyapp.plan.network.entities.responses

data class UpdateUserInfoResponse(val info: UserInfo?)
