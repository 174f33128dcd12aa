/*
 * Sign-in answer: a non-null token string plus user info that may be null.
 */
package todo.hbtyapp.plan.network.entities.responses

data class LoginResponse(val token: String, val info: UserInfo?)
