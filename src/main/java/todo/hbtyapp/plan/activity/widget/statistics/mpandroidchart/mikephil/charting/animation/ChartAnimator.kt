/*
 * Holds the X and Y phases, both 1 when idle. Each animate call sets its phase to 0 at once, then
 * a ValueAnimator raises it to 1 over the given time and asks the chart to redraw on every frame.
 */
package todo.hbtyapp.plan.activity.widget.statistics.mpandroidchart.mikephil.charting.animation

import android.animation.ValueAnimator
import android.view.View

/** The drawing phases (0..1) of a chart, run from 0 to 1 by the animate calls. */
class ChartAnimator(private val chart: View) {
    var phaseX = 1f
        private set
    var phaseY = 1f
        private set

    fun animateX(millis: Int) = animate(millis) { phaseX = it }
    fun animateY(millis: Int) = animate(millis) { phaseY = it }

    private fun animate(millis: Int, phase: (Float) -> Unit) {
        phase(0f)
        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = millis.toLong()
            addUpdateListener { phase(it.animatedValue as Float); chart.postInvalidate() }
        }.start()
    }
}
