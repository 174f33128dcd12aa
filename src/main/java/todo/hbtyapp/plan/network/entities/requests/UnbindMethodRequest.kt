/*
 * Names a sign-in method type to unbind; the token defaults to TokenSP.token.
 */
package todo.hbtyapp.plan.network.entities.requests

import todo.hbtyapp.plan.network.TokenSP

data class UnbindMethodRequest(val type: String, val token: String = TokenSP.token)
