package widget

import android.content.Context
import todo.hbtyapp.plan.AppHolder
import todo.hbtyapp.plan.R
import todo.hbtyapp.plan.activity.desktop.BigWidget
import todo.hbtyapp.plan.activity.desktop.WidgetLayouts
import todo.hbtyapp.plan.activity.desktop.service.BigListNotUrgentImportantService
import todo.hbtyapp.plan.activity.desktop.service.BigListNotUrgentNotImportantService
import todo.hbtyapp.plan.activity.desktop.service.BigListUrgentImportantService
import todo.hbtyapp.plan.activity.desktop.service.BigListUrgentNotImportantService

/** BigWidget's views: the four quadrant lists. */
object WidgetViews {
    private val sections = mapOf(
        BigWidget.INITENT_TYPE_URGENT_IMPORTANT_KEY to WidgetLayouts.Section(R.id.list_urgent_important,
            BigListUrgentImportantService::class.java, BigWidget.INITENT_TYPE_URGENT_IMPORTANT_KEY),
        BigWidget.INITENT_TYPE_URGENT_NOT_IMPORTANT_KEY to WidgetLayouts.Section(R.id.list_urgent_not_important,
            BigListUrgentNotImportantService::class.java, BigWidget.INITENT_TYPE_URGENT_NOT_IMPORTANT_KEY),
        BigWidget.INITENT_TYPE_NOT_URGENT_IMPORTANT_KEY to WidgetLayouts.Section(R.id.list_not_urgent_important,
            BigListNotUrgentImportantService::class.java, BigWidget.INITENT_TYPE_NOT_URGENT_IMPORTANT_KEY),
        BigWidget.INITENT_TYPE_NOT_URGENT_NOT_IMPORTANT_KEY to WidgetLayouts.Section(R.id.list_not_urgent_not_important,
            BigListNotUrgentNotImportantService::class.java, BigWidget.INITENT_TYPE_NOT_URGENT_NOT_IMPORTANT_KEY),
    )

    fun createViews(context: Context?) = WidgetLayouts.build(context!!, BigWidget::class.java, R.layout.widget_big,
        AppHolder.loadBigWidget(), WidgetLayouts.Actions(BigWidget.ACTION_CHANGE_IMAGE, BigWidget.ACTION_CHANGE_ADD,
            BigWidget.ACTION_CHANGE_REFRESH, BigWidget.ACTION_CHANGE_SETUP), sections.values.toList())

    fun updateSection(context: Context, sectionKey: String) =
        WidgetLayouts.reload(context, BigWidget::class.java, sections.getValue(sectionKey).listId)
}
