/*
 * Describes each widget kind as data: its provider, layout, look loader, button actions and list
 * sections. One shared build path turns that data into RemoteViews, while reload asks the system
 * to refresh one list for every placed widget of a provider. A Kind reads its saved look each time
 * it builds, so a look saved since the last build shows on the next one. Sections are keyed by the
 * string a row tap carries, with null for widgets that hold a single list.
 */
package todo.hbtyapp.plan.activity.desktop

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import model.WidgetConfig
import todo.hbtyapp.plan.AppHolder
import todo.hbtyapp.plan.R
import todo.hbtyapp.plan.activity.desktop.service.BigListNotUrgentImportantService
import todo.hbtyapp.plan.activity.desktop.service.BigListNotUrgentNotImportantService
import todo.hbtyapp.plan.activity.desktop.service.BigListUrgentImportantService
import todo.hbtyapp.plan.activity.desktop.service.BigListUrgentNotImportantService
import todo.hbtyapp.plan.activity.desktop.service.BigTwoListNotUrgentImportantService
import todo.hbtyapp.plan.activity.desktop.service.BigTwoListNotUrgentNotImportantService
import todo.hbtyapp.plan.activity.desktop.service.BigTwoListUrgentImportantService
import todo.hbtyapp.plan.activity.desktop.service.BigTwoListUrgentNotImportantService
import todo.hbtyapp.plan.activity.desktop.service.ListViewService
import todo.hbtyapp.plan.activity.desktop.service.SmallTwoService

/**
 * Builds a home-screen widget's views: its background in the saved look, the add/refresh/setup
 * buttons and its todo lists, each fed by its RemoteViewsService, with row taps sent to the
 * provider as [Actions.image] (plus the list's section under [BigWidget.EXTRA_TYPE]).
 */
object WidgetLayouts {
    /**
     * The four actions a kind's provider receives: image for list-row taps, and the others for the
     * add, refresh and setup buttons.
     */
    class Actions(val image: String, val add: String, val refresh: String, val setup: String)
    /**
     * listId is the list view in the layout and service is what fills it. typeKey is the section
     * name put on row taps, null for single-list widgets.
     */
    class Section(val listId: Int, val service: Class<*>, val typeKey: String? = null)

    /** One kind of widget: its provider, layout, saved look, button actions and lists, keyed by section. */
    class Kind(val provider: Class<*>, val layout: Int, val look: () -> WidgetConfig, val actions: Actions,
               val sections: Map<String?, Section>) {
        fun build(context: Context) = build(context, provider, layout, look(), actions, sections.values.toList())
        /**
         * getValue throws when the kind has no section under that key. Single-list kinds must be
         * reloaded with the default null, and big ones with one of the four quadrant keys.
         */
        fun reload(context: Context, section: String? = null) = reload(context, provider, sections.getValue(section).listId)
    }

    /**
     * A single-list kind: its one section sits under the null key, in R.id.widget_list.
     */
    private fun list(service: Class<*>) = mapOf<String?, Section>(null to Section(R.id.widget_list, service))

    /** The four quadrant lists; both big widgets name their sections alike. */
    private fun quadrants(vararg services: Class<*>): Map<String?, Section> = listOf(
        BigWidget.INTENT_TYPE_URGENT_IMPORTANT_KEY to R.id.list_urgent_important,
        BigWidget.INTENT_TYPE_URGENT_NOT_IMPORTANT_KEY to R.id.list_urgent_not_important,
        BigWidget.INTENT_TYPE_NOT_URGENT_IMPORTANT_KEY to R.id.list_not_urgent_important,
        BigWidget.INTENT_TYPE_NOT_URGENT_NOT_IMPORTANT_KEY to R.id.list_not_urgent_not_important,
    ).withIndex().associate { (i, section) -> section.first to Section(section.second, services[i], section.first) }

    val SMALL = Kind(SmallWidget::class.java, R.layout.widget_small, AppHolder::loadSmallWidget, Actions(SmallWidget.ACTION_CHANGE_IMAGE,
        SmallWidget.ACTION_CHANGE_ADD, SmallWidget.ACTION_CHANGE_REFRESH, SmallWidget.ACTION_CHANGE_SETUP), list(ListViewService::class.java))
    val SMALL_TWO = Kind(SmallTwoWidget::class.java, R.layout.widget_small_two, AppHolder::loadSmallTwoWidget, Actions(SmallTwoWidget.ACTION_IMAGE_TWO,
        SmallTwoWidget.ACTION_ADD_TWO, SmallTwoWidget.ACTION_REFRESH_TWO, SmallTwoWidget.ACTION_SETUP_TWO), list(SmallTwoService::class.java))
    /**
     * The services must follow the order of the quadrant keys, because quadrants matches them by
     * index; fewer than four would throw.
     */
    val BIG = Kind(BigWidget::class.java, R.layout.widget_big, AppHolder::loadBigWidget,
        Actions(BigWidget.ACTION_CHANGE_IMAGE, BigWidget.ACTION_CHANGE_ADD, BigWidget.ACTION_CHANGE_REFRESH, BigWidget.ACTION_CHANGE_SETUP),
        quadrants(BigListUrgentImportantService::class.java, BigListUrgentNotImportantService::class.java,
            BigListNotUrgentImportantService::class.java, BigListNotUrgentNotImportantService::class.java))
    val BIG_TWO = Kind(BigTwoWidget::class.java, R.layout.widget_big_two, AppHolder::loadBigTwoWidget, Actions(
        BigTwoWidget.ACTION_CHANGE_IMAGE, BigTwoWidget.ACTION_CHANGE_ADD, BigTwoWidget.ACTION_CHANGE_REFRESH, BigTwoWidget.ACTION_CHANGE_SETUP),
        quadrants(BigTwoListUrgentImportantService::class.java, BigTwoListUrgentNotImportantService::class.java,
            BigTwoListNotUrgentImportantService::class.java, BigTwoListNotUrgentNotImportantService::class.java))

    fun build(
        context: Context, provider: Class<*>, layout: Int, style: WidgetConfig,
        actions: Actions, sections: List<Section>
    ): RemoteViews = RemoteViews(context.packageName, layout).apply {
        // The drawable widget0 is swapped for the transparent one; any other background is used as
        // saved.
        setImageViewResource(R.id.widget_bg,
            if (style.background == R.drawable.widget0) R.drawable.widget_transparent else style.background)
        // alphaLevel is a transparency percent turned into an image alpha from 0 to 255: 0 gives
        // 255, which is opaque. 30 gives 70*255/100 = 178 by integer division, and 100 gives 0.
        setInt(R.id.widget_bg, "setImageAlpha", (100 - style.alphaLevel) * 255 / 100)
        // Each button gets its own request code (1 to 3) and its own action, so the three
        // PendingIntents stay separate.
        setOnClickPendingIntent(R.id.widget_add, broadcast(context, provider, actions.add, 1))
        setOnClickPendingIntent(R.id.widget_refresh, broadcast(context, provider, actions.refresh, 2))
        setOnClickPendingIntent(R.id.widget_setup, broadcast(context, provider, actions.setup, 3))
        sections.forEachIndexed { i, section ->
            setRemoteAdapter(section.listId, Intent(context, section.service))
            // The template carries the tap action and the section name. It is mutable so the
            // fill-in intents set by the list rows can add their own data.
            val tap = Intent(context, provider).setAction(actions.image).putExtra(BigWidget.EXTRA_TYPE, section.typeKey)
            // Extras do not tell PendingIntents apart, so each list needs its own request code (10
            // plus its index). Otherwise FLAG_UPDATE_CURRENT would let the last section's typeKey
            // overwrite the others.
            setPendingIntentTemplate(section.listId, PendingIntent.getBroadcast(context, 10 + i, tap,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE))
        }
    }

    /** Has the placed widgets of [provider] reload the list [listId]. */
    fun reload(context: Context, provider: Class<*>, listId: Int) {
        // Every placed instance of the provider reloads that list; with none placed, the id array
        // is empty.
        val manager = AppWidgetManager.getInstance(context)
        manager.notifyAppWidgetViewDataChanged(manager.getAppWidgetIds(ComponentName(context, provider)), listId)
    }

    /**
     * Immutable, since the button intents take no fill-in.
     */
    private fun broadcast(context: Context, provider: Class<*>, action: String, code: Int) =
        PendingIntent.getBroadcast(context, code, Intent(context, provider).setAction(action),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
}
