package todo.hbtyapp.plan.activity.widget.statistics.mpandroidchart.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import todo.hbtyapp.plan.activity.widget.statistics.mpandroidchart.mikephil.charting.data.PieData

/**
 * A plain pie (a ring with the hole on): one slice per entry, clockwise from the top, in the data set's colours.
 * Values, entry labels and the transparent circle are not drawn here, so their switches have no effect.
 */
class PieChart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : Chart<PieData>(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val oval = RectF()
    private var drawHole = true
    private var holeRadius = 50f

    fun setUsePercentValues(enabled: Boolean) {}

    fun setDrawEntryLabels(enabled: Boolean) {}

    fun setTransparentCircleRadius(percent: Float) {}

    fun setDrawHoleEnabled(enabled: Boolean) { drawHole = enabled }

    /** In percent of the pie's radius. */
    fun setHoleRadius(percent: Float) { holeRadius = percent }

    override fun onDraw(canvas: Canvas) {
        val set = data?.dataSet ?: return
        val total = set.entries.sumOf { it.value.toDouble() }.toFloat()
        if (total <= 0f) return
        val cx = (paddingLeft + width - paddingRight) / 2f
        val cy = (paddingTop + height - paddingBottom) / 2f
        val r = minOf(width - paddingLeft - paddingRight, height - paddingTop - paddingBottom) / 2f
        oval.set(cx - r, cy - r, cx + r, cy + r)
        val sweep = 360f * animator.phaseX * animator.phaseY
        var angle = 270f
        set.entries.forEachIndexed { i, e ->
            val arc = e.value / total * sweep
            paint.color = set.color(i)
            if (arc > set.sliceSpace) canvas.drawArc(oval, angle + set.sliceSpace / 2, arc - set.sliceSpace, true, paint)
            angle += arc
        }
        if (drawHole) {
            paint.color = Color.WHITE
            canvas.drawCircle(cx, cy, r * holeRadius / 100f, paint)
        }
    }
}
