/*
 * A local broadcast carries an action from the static launch, which needs only a Context, to the
 * receiver that start registers. Calls to start and stop must pair, so the receiver is registered
 * once and then removed. Only the MESSAGES keys and ACTION_WIDGET are in the filter, so any other
 * key that is sent never reaches the receiver.
 */
package launcher

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.widget.Toast
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import id.ActivityMianBinding
import todo.hbtyapp.plan.activity.todolist.MainActivity

/**
 * App actions by key ("ACTION_DONE_WELL", "ACTION_WIDGET", ...): [launch] hands one on as a local broadcast,
 * and the main screen's instance, between [start] and [stop], shows it.
 */
class ActionLauncher(private val activity: MainActivity, private val binding: ActivityMianBinding) {
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = show(intent.action.orEmpty())
    }

    fun start() {
        val filter = IntentFilter().apply { MESSAGES.keys.forEach(::addAction); addAction(ACTION_WIDGET) }
        LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, filter)
    }

    fun stop() = LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver)

    private fun show(action: String) {
        // ACTION_WIDGET clicks the rootWidget tab instead of showing a toast; a key with no
        // message does nothing.
        if (action == ACTION_WIDGET) binding.rootWidget.callOnClick()
        else MESSAGES[action]?.let { Toast.makeText(activity, it, Toast.LENGTH_LONG).show() }
    }

    companion object {
        const val ACTION_WIDGET = "ACTION_WIDGET"
        private val MESSAGES = mapOf(
            "ACTION_DONE_WELL" to "今天的计划全部完成了，太棒了！",
            "ACTION_DONE_HALF" to "今天的计划已完成一半，继续加油！",
            "ACTION_FUCK_DUCK_GONG" to "小鸭子向你鞠了一躬",
            "ACTION_FUCK_DUCK_MU" to "小鸭子向你眨了眨眼"
        )

        fun launch(context: Context, action: String) {
            // Reaches only receivers registered with this process's LocalBroadcastManager.
            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(action))
        }
    }
}
