package logging

import android.util.Log

/**
 * The app's one logger (the mangled `tb.b_2.a.H(tag).d(msg)` calls are this `tag(tag).d(msg)` form):
 * tagged lines written to android.util.Log.
 */
object AppLogger {
    fun tag(tag: String): Tagged = Tagged(tag)

    class Tagged(private val tag: String) {
        fun d(message: String) {
            Log.d(tag, message)
        }
    }
}
