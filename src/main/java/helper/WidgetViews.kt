package helper

import android.content.Context
import todo.hbtyapp.plan.AppHolder
import todo.hbtyapp.plan.R
import todo.hbtyapp.plan.activity.desktop.SmallWidget
import todo.hbtyapp.plan.activity.desktop.WidgetLayouts
import todo.hbtyapp.plan.activity.desktop.service.ListViewService

/** SmallWidget's views: one todo list. */
object WidgetViews {
    fun build(context: Context?) = WidgetLayouts.build(context!!, SmallWidget::class.java, R.layout.widget_small,
        AppHolder.loadSmallWidget(), WidgetLayouts.Actions(SmallWidget.ACTION_CHANGE_IMAGE, SmallWidget.ACTION_CHANGE_ADD,
            SmallWidget.ACTION_CHANGE_REFRESH, SmallWidget.ACTION_CHANGE_SETUP),
        listOf(WidgetLayouts.Section(R.id.widget_list, ListViewService::class.java)))

    fun update(context: Context) = WidgetLayouts.reload(context, SmallWidget::class.java, R.id.widget_list)
}
