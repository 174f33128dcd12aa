package ac

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent

/** Keeps the launcher's view of the app current: its home-screen widgets. */
object LauncherHelper {
    /** Asks each of the app's placed widgets to redraw, so the launcher shows what changed in the app. */
    fun updateLauncherIcon(context: Context) {
        val manager = AppWidgetManager.getInstance(context) ?: return
        manager.getInstalledProvidersForPackage(context.packageName, null).forEach { info ->
            val ids = manager.getAppWidgetIds(info.provider)
            if (ids.isNotEmpty()) context.sendBroadcast(
                Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(info.provider)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
            )
        }
    }
}
