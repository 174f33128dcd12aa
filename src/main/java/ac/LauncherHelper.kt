package ac

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import todo.hbtyapp.plan.activity.desktop.BigTwoWidget
import todo.hbtyapp.plan.activity.desktop.BigWidget
import todo.hbtyapp.plan.activity.desktop.SmallTwoWidget
import todo.hbtyapp.plan.activity.desktop.SmallWidget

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

    /**
     * After a todo changed from a widget: every placed todo widget redraws and reloads its lists,
     * which read the lists' [mode] from AppHolder.config().
     */
    fun show(mode: Int, context: Context) {
        val manager = AppWidgetManager.getInstance(context) ?: return
        listOf(BigWidget::class.java, BigTwoWidget::class.java, SmallWidget::class.java, SmallTwoWidget::class.java).forEach {
            val ids = manager.getAppWidgetIds(ComponentName(context, it))
            if (ids.isNotEmpty()) context.sendBroadcast(
                Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(context, it)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
            )
        }
    }

    /** Opens the app's main screen from a widget (named, as the widgets start it from outside the app's task). */
    fun mainIntent(context: Context?): Intent =
        Intent().setClassName(context!!, "todo.hbtyapp.plan.activity.todolist.MainActivity")
}
