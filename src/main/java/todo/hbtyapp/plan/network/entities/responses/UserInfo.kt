/*
 * Account data from the server; nickname, photo, push and loginMethods may be null.
 */
package todo.hbtyapp.plan.network.entities.responses

data class UserInfo(
    val id: Long,
    val nickname: String?,
    val photo: String?,
    val isVip: Boolean,
    val push: String?,
    val score: Int,
    val loginMethods: Array<LoginMethod>?
)
