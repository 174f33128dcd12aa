/*
 * Both calls go to WidgetLayouts.BIG; createViews throws when the context is null.
 */
package widget

import android.content.Context
import todo.hbtyapp.plan.activity.desktop.WidgetLayouts

/** BigWidget's views: the four quadrant lists. */
object WidgetViews {
    fun createViews(context: Context?) = WidgetLayouts.BIG.build(context!!)

    fun updateSection(context: Context, sectionKey: String) = WidgetLayouts.BIG.reload(context, sectionKey)
}
