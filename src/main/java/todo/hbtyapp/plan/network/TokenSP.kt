package todo.hbtyapp.plan.network

import todo.hbtyapp.plan.AppHolder

/** The session token the server issued at sign-in, kept in the app's store; "" when signed out. */
object TokenSP {
    const val KEY = "token"

    var token: String
        get() = AppHolder.kv.decodeString(KEY, "") ?: ""
        set(value) { AppHolder.kv.encode(KEY, value) }

    @JvmName("readToken")
    fun getToken(): String = token
}
