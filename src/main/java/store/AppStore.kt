package store

import todo.hbtyapp.plan.AppHolder

/**
 * The shared text the observable values mirror, kept in the app's store; one class for both the
 * storage().prefs().section().put(...)/save() and the config().setText(...)/commit() call forms.
 */
object AppStore {
    private const val KEY = "app_store_text"
    private var pending: String? = null

    fun storage() = this
    fun prefs() = this
    fun section() = this
    fun config() = this

    fun put(text: String?) { pending = text }
    fun setText(text: String?) = put(text)

    fun save() { if (pending == null) AppHolder.kv.removeValueForKey(KEY) else AppHolder.kv.encode(KEY, pending) }
    fun commit() = save()
}
