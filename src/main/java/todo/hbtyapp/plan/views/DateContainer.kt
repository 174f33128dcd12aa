package todo.hbtyapp.plan.views

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import board.HeightConfig
import scroll.ScrollListener

/** Holds the date strip; tells its listeners how far the strip is collapsed (0 open, 1 closed). */
class DateContainer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    val scrollListeners: MutableList<ScrollListener> = mutableListOf()

    fun setDateViewToSpecifiedHeight(height: Int) {
        val child = getChildAt(0) ?: return
        child.layoutParams = child.layoutParams.apply { this.height = height }
        val fraction = 1f - height.toFloat() / HeightConfig.getExpandedHeight()
        scrollListeners.forEach { it.onScrollProgress(fraction.coerceIn(0f, 1f)) }
    }
}
