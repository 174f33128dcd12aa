/*
 * Sends a mobile number with a type string; it carries no token.
 */
package todo.hbtyapp.plan.network.entities.requests

data class VerifyRequest(val mobile: String, val type: String)
