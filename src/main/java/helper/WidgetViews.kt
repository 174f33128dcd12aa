/*
 * Both calls go to WidgetLayouts.SMALL; build throws when given a null context.
 */
package helper

import android.content.Context
import todo.hbtyapp.plan.activity.desktop.WidgetLayouts

/** SmallWidget's views: one todo list. */
object WidgetViews {
    fun build(context: Context?) = WidgetLayouts.SMALL.build(context!!)

    fun update(context: Context) = WidgetLayouts.SMALL.reload(context)
}
