package todo.hbtyapp.plan

import android.content.Context
import com.tencent.mmkv.MMKV

/**
 * The app's settings and session, persisted through MMKV. HbApp initialises MMKV just before [attach].
 * Where two names hold one value they read and write one stored key.
 */
object AppHolder {
    private lateinit var store: MMKV
    lateinit var context: Context
        private set

    fun attach(context: Context) {
        this.context = context.applicationContext ?: context
        store = MMKV.defaultMMKV()
    }

    internal fun bool(key: String, def: Boolean = false) = store.decodeBool(key, def)
    internal fun bool(key: String, value: Boolean) { store.encode(key, value) }
    internal fun int(key: String, def: Int = 0) = store.decodeInt(key, def)
    internal fun int(key: String, value: Int) { store.encode(key, value) }
    internal fun long(key: String, def: Long = 0L) = store.decodeLong(key, def)
    internal fun long(key: String, value: Long) { store.encode(key, value) }
    internal fun string(key: String, def: String? = null): String? = store.decodeString(key, def)
    internal fun string(key: String, value: String?) {
        if (value == null) store.removeValueForKey(key) else store.encode(key, value)
    }

    // --- A: sounds ---
    /** Click and action sounds; one key for isSoundOn / isSoundEnabled. */
    var isSoundOn: Boolean
        get() = bool("sound_on", true)
        set(value) = bool("sound_on", value)
    val isSoundEnabled: Boolean get() = isSoundOn
}
