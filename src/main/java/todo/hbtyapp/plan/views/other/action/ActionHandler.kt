package todo.hbtyapp.plan.views.other.action

import android.os.Handler
import android.os.Looper
import java.util.WeakHashMap

/**
 * Posting to the main thread on a handler kept per owner, so an owner can drop all its pending posts at once.
 * Every member has a default body that hands on to [ActionHandlerDefaults] with the owner.
 */
interface ActionHandler {
    fun getHandler(): Handler = ActionHandlerDefaults.getHandler(this)
    fun postAtTime(runnable: Runnable, uptimeMillis: Long): Boolean = ActionHandlerDefaults.postAtTime(this, runnable, uptimeMillis)
    fun post(runnable: Runnable): Boolean = ActionHandlerDefaults.post(this, runnable)
    fun postDelayed(runnable: Runnable, delayMillis: Long): Boolean = ActionHandlerDefaults.postDelayed(this, runnable, delayMillis)
    fun removeAllCallbacks() = ActionHandlerDefaults.removeAllCallbacks(this)
    fun removeCallbacks(runnable: Runnable) = ActionHandlerDefaults.removeCallbacks(this, runnable)

    object ActionHandlerDefaults {
        private val handlers = WeakHashMap<Any, Handler>()

        fun getHandler(owner: Any): Handler = synchronized(handlers) { handlers.getOrPut(owner) { Handler(Looper.getMainLooper()) } }
        fun postAtTime(owner: Any, runnable: Runnable, uptimeMillis: Long) = getHandler(owner).postAtTime(runnable, owner, uptimeMillis)
        fun post(owner: Any, runnable: Runnable) = postDelayed(owner, runnable, 0)
        fun postDelayed(owner: Any, runnable: Runnable, delayMillis: Long) =
            postAtTime(owner, runnable, android.os.SystemClock.uptimeMillis() + delayMillis)
        fun removeAllCallbacks(owner: Any) = getHandler(owner).removeCallbacksAndMessages(owner)
        fun removeCallbacks(owner: Any, runnable: Runnable) = getHandler(owner).removeCallbacks(runnable, owner)
    }
}
