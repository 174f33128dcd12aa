package ac

import android.content.Context
import todo.hbtyapp.plan.AppHolder
import todo.hbtyapp.plan.R
import todo.hbtyapp.plan.activity.desktop.BigTwoWidget
import todo.hbtyapp.plan.activity.desktop.WidgetLayouts
import todo.hbtyapp.plan.activity.desktop.service.BigTwoListNotUrgentImportantService
import todo.hbtyapp.plan.activity.desktop.service.BigTwoListNotUrgentNotImportantService
import todo.hbtyapp.plan.activity.desktop.service.BigTwoListUrgentImportantService
import todo.hbtyapp.plan.activity.desktop.service.BigTwoListUrgentNotImportantService

/** BigTwoWidget's views: the four quadrant lists, second design. */
object WidgetRemoteViewsFactory {
    private val sections = mapOf(
        BigTwoWidget.TYPE_URGENT_IMPORTANT to WidgetLayouts.Section(R.id.list_urgent_important,
            BigTwoListUrgentImportantService::class.java, BigTwoWidget.TYPE_URGENT_IMPORTANT),
        BigTwoWidget.TYPE_URGENT_NOT_IMPORTANT to WidgetLayouts.Section(R.id.list_urgent_not_important,
            BigTwoListUrgentNotImportantService::class.java, BigTwoWidget.TYPE_URGENT_NOT_IMPORTANT),
        BigTwoWidget.TYPE_NOT_URGENT_IMPORTANT to WidgetLayouts.Section(R.id.list_not_urgent_important,
            BigTwoListNotUrgentImportantService::class.java, BigTwoWidget.TYPE_NOT_URGENT_IMPORTANT),
        BigTwoWidget.TYPE_NOT_URGENT_NOT_IMPORTANT to WidgetLayouts.Section(R.id.list_not_urgent_not_important,
            BigTwoListNotUrgentNotImportantService::class.java, BigTwoWidget.TYPE_NOT_URGENT_NOT_IMPORTANT),
    )

    fun createViews(context: Context?) = WidgetLayouts.build(context!!, BigTwoWidget::class.java, R.layout.widget_big_two,
        AppHolder.loadBigTwoWidget(), WidgetLayouts.Actions(BigTwoWidget.ACTION_CHANGE_IMAGE, BigTwoWidget.ACTION_CHANGE_ADD,
            BigTwoWidget.ACTION_CHANGE_REFRESH, BigTwoWidget.ACTION_CHANGE_SETUP), sections.values.toList())

    fun refreshType(context: Context, typeKey: String) =
        WidgetLayouts.reload(context, BigTwoWidget::class.java, sections.getValue(typeKey).listId)
}
