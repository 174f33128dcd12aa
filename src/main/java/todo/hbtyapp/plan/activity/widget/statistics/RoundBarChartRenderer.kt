/*
 * Replaces only the drawing of a single bar in BarChartRenderer with a rounded rectangle. The
 * bar's rectangle and paint are passed in by the caller.
 */
package todo.hbtyapp.plan.activity.widget.statistics

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import todo.hbtyapp.plan.activity.widget.statistics.mpandroidchart.mikephil.charting.animation.ChartAnimator
import todo.hbtyapp.plan.activity.widget.statistics.mpandroidchart.mikephil.charting.interfaces.dataprovider.BarDataProvider
import todo.hbtyapp.plan.activity.widget.statistics.mpandroidchart.mikephil.charting.renderer.BarChartRenderer
import todo.hbtyapp.plan.activity.widget.statistics.mpandroidchart.mikephil.charting.utils.ViewPortHandler

/** Bars with rounded ends. */
class RoundBarChartRenderer(chart: BarDataProvider, animator: ChartAnimator, viewPortHandler: ViewPortHandler) :
    BarChartRenderer(chart, animator, viewPortHandler) {

    override fun drawBar(c: Canvas, bar: RectF, paint: Paint) {
        // A radius of half the shorter side gives fully round ends, e.g. a 20 by 100 bar gets a
        // radius of 10.
        val radius = minOf(bar.width(), bar.height()) / 2
        c.drawRoundRect(bar, radius, radius, paint)
    }
}
