/*
 * Draws bars for any chart that exposes a BarDataProvider. drawData reads the provider's bar data
 * and maps each entry's x span and animated y value to pixels through the provider. It then fills
 * one rectangle per entry inside the viewport's content rectangle. Subclasses restyle a single bar
 * by overriding drawBar.
 */
package todo.hbtyapp.plan.activity.widget.statistics.mpandroidchart.mikephil.charting.renderer

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import todo.hbtyapp.plan.activity.widget.statistics.mpandroidchart.mikephil.charting.animation.ChartAnimator
import todo.hbtyapp.plan.activity.widget.statistics.mpandroidchart.mikephil.charting.interfaces.dataprovider.BarDataProvider
import todo.hbtyapp.plan.activity.widget.statistics.mpandroidchart.mikephil.charting.utils.ViewPortHandler

/** Draws a chart's data inside the content area. */
abstract class DataRenderer(protected val animator: ChartAnimator, protected val viewPortHandler: ViewPortHandler) {
    protected val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    abstract fun drawData(c: Canvas)
}

/** Plain bars, grown by the animator's y phase. */
open class BarChartRenderer(
    protected val chart: BarDataProvider, animator: ChartAnimator, viewPortHandler: ViewPortHandler
) : DataRenderer(animator, viewPortHandler) {
    private val bar = RectF()

    override fun drawData(c: Canvas) {
        val data = chart.barData ?: return
        // Each bar spans half the width on either side of its x: a width of 0.85 and x = 3 give
        // 2.575 to 3.425 in x units.
        val half = data.barWidth / 2
        // save and restore bracket the clip, so drawing done after drawData is not confined to the
        // content area.
        c.save()
        c.clipRect(viewPortHandler.contentRect)
        data.dataSet.entries.forEachIndexed { i, e ->
            bar.set(chart.pixelX(e.x - half), chart.pixelY(e.y * animator.phaseY), chart.pixelX(e.x + half), chart.pixelY(0f))
            paint.color = data.dataSet.color(i)
            // A zero value or a zero y phase gives a zero-height rectangle, which is skipped, so
            // bars grow from the zero line as the phase rises.
            if (bar.height() > 0) drawBar(c, bar, paint)
        }
        c.restore()
    }

    protected open fun drawBar(c: Canvas, bar: RectF, paint: Paint) = c.drawRect(bar, paint)
}
