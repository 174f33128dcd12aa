/*
 * A base view that holds the chart's data, legend, description and animator. Assigning data
 * triggers a redraw, and the animate calls pass their durations to the animator, whose phases
 * subclasses read while drawing.
 */
package todo.hbtyapp.plan.activity.widget.statistics.mpandroidchart.mikephil.charting.charts

import android.content.Context
import android.util.AttributeSet
import android.view.View
import todo.hbtyapp.plan.activity.widget.statistics.mpandroidchart.mikephil.charting.animation.ChartAnimator
import todo.hbtyapp.plan.activity.widget.statistics.mpandroidchart.mikephil.charting.components.Description
import todo.hbtyapp.plan.activity.widget.statistics.mpandroidchart.mikephil.charting.components.Legend

/** A chart view drawing its [data]; the legend and the description are not drawn here. */
abstract class Chart<D : Any>(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    val legend = Legend()
    val description = Description()
    val animator = ChartAnimator(this)

    var data: D? = null
        set(value) {
            field = value
            // Invalidating schedules onDraw, so new data, or null, shows without a further call.
            invalidate()
        }

    fun animateXY(xMillis: Int, yMillis: Int) {
        animator.animateX(xMillis)
        animator.animateY(yMillis)
    }

    fun animateY(millis: Int) = animator.animateY(millis)
}
