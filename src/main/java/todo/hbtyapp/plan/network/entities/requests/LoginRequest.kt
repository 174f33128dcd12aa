/*
 * Sign-in request body with no token field; only mobile and code are nullable, so every other
 * field must be given.
 */
package todo.hbtyapp.plan.network.entities.requests

data class LoginRequest(
    val app: String,
    val type: String,
    val id: String,
    val birthday: String,
    val sex: Int,
    val nickname: String,
    val photo: String,
    val imei: String,
    val os: Int,
    val push: String,
    val mobile: String?,
    val code: String?
)
