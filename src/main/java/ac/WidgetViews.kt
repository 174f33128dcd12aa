package ac

import android.content.Context
import todo.hbtyapp.plan.AppHolder
import todo.hbtyapp.plan.R
import todo.hbtyapp.plan.activity.desktop.SmallTwoWidget
import todo.hbtyapp.plan.activity.desktop.WidgetLayouts
import todo.hbtyapp.plan.activity.desktop.service.SmallTwoService

/** SmallTwoWidget's views: one todo list, second design. */
object WidgetViews {
    fun createViews(context: Context?) = WidgetLayouts.build(context!!, SmallTwoWidget::class.java, R.layout.widget_small_two,
        AppHolder.loadSmallTwoWidget(), WidgetLayouts.Actions(SmallTwoWidget.ACTION_IMAGE_TWO, SmallTwoWidget.ACTION_ADD_TWO,
            SmallTwoWidget.ACTION_REFRESH_TWO, SmallTwoWidget.ACTION_SETUP_TWO),
        listOf(WidgetLayouts.Section(R.id.widget_list, SmallTwoService::class.java)))

    fun updateData(context: Context) = WidgetLayouts.reload(context, SmallTwoWidget::class.java, R.id.widget_list)
}
