package todo.hbtyapp.plan.views.other.action

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import java.util.WeakHashMap

/** Delayed work on the main thread for the class that implements it, one handler per implementer. */
interface ActionHandler {
    fun getHandler(): Handler = ActionHandlerDefaults.getHandler(this)
    fun post(runnable: Runnable): Boolean = ActionHandlerDefaults.post(this, runnable)
    fun postAtTime(runnable: Runnable, uptimeMillis: Long): Boolean = ActionHandlerDefaults.postAtTime(this, runnable, uptimeMillis)
    fun postDelayed(runnable: Runnable, delayMillis: Long): Boolean = ActionHandlerDefaults.postDelayed(this, runnable, delayMillis)
    fun postDelayedTask(action: () -> Unit, delayMillis: Long): Boolean = postDelayed(Runnable(action), delayMillis)

    /** Runs [action] after [delayMillis], replacing the one still pending from an earlier call. */
    fun postDelayedOnce(action: () -> Unit, delayMillis: Long): Boolean {
        getHandler().removeCallbacksAndMessages(ONCE)
        return getHandler().postAtTime(action, ONCE, SystemClock.uptimeMillis() + delayMillis)
    }

    fun removeCallbacks(runnable: Runnable) = ActionHandlerDefaults.removeCallbacks(this, runnable)
    fun removeAllCallbacks() = ActionHandlerDefaults.removeAllCallbacks(this)

    object ActionHandlerDefaults {
        private val handlers = WeakHashMap<ActionHandler, Handler>()

        fun getHandler(owner: ActionHandler): Handler = handlers.getOrPut(owner) { Handler(Looper.getMainLooper()) }
        fun post(owner: ActionHandler, runnable: Runnable) = getHandler(owner).post(runnable)
        fun postAtTime(owner: ActionHandler, runnable: Runnable, uptimeMillis: Long) = getHandler(owner).postAtTime(runnable, uptimeMillis)
        fun postDelayed(owner: ActionHandler, runnable: Runnable, delayMillis: Long) = getHandler(owner).postDelayed(runnable, delayMillis)
        fun removeCallbacks(owner: ActionHandler, runnable: Runnable) = getHandler(owner).removeCallbacks(runnable)
        fun removeAllCallbacks(owner: ActionHandler) = getHandler(owner).removeCallbacksAndMessages(null)
    }
}

/** The token of the work [ActionHandler.postDelayedOnce] posts. */
private val ONCE = Any()
