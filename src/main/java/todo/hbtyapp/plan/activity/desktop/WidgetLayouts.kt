package todo.hbtyapp.plan.activity.desktop

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import model.WidgetConfig
import todo.hbtyapp.plan.R

/**
 * Builds a home-screen widget's views: its background in the saved look, the add/refresh/setup
 * buttons and its todo lists, each fed by its RemoteViewsService, with row taps sent to the
 * provider as [Actions.image] (plus the list's section under "extra_type").
 */
internal object WidgetLayouts {
    class Actions(val image: String, val add: String, val refresh: String, val setup: String)
    class Section(val listId: Int, val service: Class<*>, val typeKey: String? = null)

    fun build(
        context: Context, provider: Class<*>, layout: Int, style: WidgetConfig,
        actions: Actions, sections: List<Section>
    ): RemoteViews = RemoteViews(context.packageName, layout).apply {
        setImageViewResource(R.id.widget_bg,
            if (style.background == R.drawable.widget0) R.drawable.widget_transparent else style.background)
        setInt(R.id.widget_bg, "setImageAlpha", (100 - style.alphaLevel) * 255 / 100)
        setOnClickPendingIntent(R.id.widget_add, broadcast(context, provider, actions.add, 1))
        setOnClickPendingIntent(R.id.widget_refresh, broadcast(context, provider, actions.refresh, 2))
        setOnClickPendingIntent(R.id.widget_setup, broadcast(context, provider, actions.setup, 3))
        sections.forEachIndexed { i, section ->
            setRemoteAdapter(section.listId, Intent(context, section.service))
            val tap = Intent(context, provider).setAction(actions.image).putExtra("extra_type", section.typeKey)
            setPendingIntentTemplate(section.listId, PendingIntent.getBroadcast(context, 10 + i, tap,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE))
        }
    }

    /** Has the placed widgets of [provider] reload the list [listId]. */
    fun reload(context: Context, provider: Class<*>, listId: Int) {
        val manager = AppWidgetManager.getInstance(context)
        manager.notifyAppWidgetViewDataChanged(manager.getAppWidgetIds(ComponentName(context, provider)), listId)
    }

    private fun broadcast(context: Context, provider: Class<*>, action: String, code: Int) =
        PendingIntent.getBroadcast(context, code, Intent(context, provider).setAction(action),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
}
