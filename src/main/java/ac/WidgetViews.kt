package ac

import android.content.Context
import todo.hbtyapp.plan.activity.desktop.WidgetLayouts

/** SmallTwoWidget's views: one todo list, second design. */
object WidgetViews {
    fun createViews(context: Context?) = WidgetLayouts.SMALL_TWO.build(context!!)

    fun updateData(context: Context) = WidgetLayouts.SMALL_TWO.reload(context)
}
