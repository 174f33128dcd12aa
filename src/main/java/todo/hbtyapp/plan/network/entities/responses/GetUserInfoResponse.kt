/*
 * Answer wrapping the user's UserInfo, which may be null.
 */
package todo.hbtyapp.plan.network.entities.responses

data class GetUserInfoResponse(val info: UserInfo?)
