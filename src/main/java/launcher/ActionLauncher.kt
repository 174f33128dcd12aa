package launcher

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager

/** Hands an app action (such as "ACTION_WIDGET") to the screen that shows it, as a local broadcast. */
class ActionLauncher {
    companion object {
        fun launch(context: Context, action: String) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(action))
        }
    }
}
