package ac

import android.content.Context
import todo.hbtyapp.plan.activity.desktop.WidgetLayouts

/** BigTwoWidget's views: the four quadrant lists, second design. */
object WidgetRemoteViewsFactory {
    fun createViews(context: Context?) = WidgetLayouts.BIG_TWO.build(context!!)

    fun refreshType(context: Context, typeKey: String) = WidgetLayouts.BIG_TWO.reload(context, typeKey)
}
