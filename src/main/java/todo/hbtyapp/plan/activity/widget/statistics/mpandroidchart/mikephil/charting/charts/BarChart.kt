/*
 * Draws a bar chart itself. onDraw derives the x and y ranges from the entries of the one data
 * set, draws the left axis labels and grid, hands the bars to the renderer, and then draws the x
 * axis and its labels. pixelX and pixelY map data values to screen pixels using the content
 * rectangle, which viewPortHandler sets from onSizeChanged, together with the handler's x scale
 * and translation. The renderer gets this chart as its data provider. A horizontal drag posts a
 * translation to the handler's touch matrix, and the next draw uses it. xMin, xMax and yMax are
 * recomputed in onDraw before the renderer runs.
 */
package todo.hbtyapp.plan.activity.widget.statistics.mpandroidchart.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import kotlin.math.ceil
import todo.hbtyapp.plan.activity.widget.statistics.mpandroidchart.mikephil.charting.components.AxisBase
import todo.hbtyapp.plan.activity.widget.statistics.mpandroidchart.mikephil.charting.components.XAxis
import todo.hbtyapp.plan.activity.widget.statistics.mpandroidchart.mikephil.charting.components.YAxis
import todo.hbtyapp.plan.activity.widget.statistics.mpandroidchart.mikephil.charting.data.BarData
import todo.hbtyapp.plan.activity.widget.statistics.mpandroidchart.mikephil.charting.interfaces.dataprovider.BarDataProvider
import todo.hbtyapp.plan.activity.widget.statistics.mpandroidchart.mikephil.charting.renderer.BarChartRenderer
import todo.hbtyapp.plan.activity.widget.statistics.mpandroidchart.mikephil.charting.renderer.DataRenderer
import todo.hbtyapp.plan.activity.widget.statistics.mpandroidchart.mikephil.charting.utils.ViewPortHandler

/**
 * Plain bars over an x axis (labels at the bars) and a left axis (whole-number labels and grid lines). Zoomed in x
 * by [setScaleMinima], it is dragged sideways. Zoom gestures and bar shadows are not offered here, so their switches
 * have no effect.
 */
class BarChart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    Chart<BarData>(context, attrs), BarDataProvider {
    val viewPortHandler = ViewPortHandler()
    val contentRect: RectF get() = viewPortHandler.contentRect
    val xAxis = XAxis()
    val axisLeft = YAxis()
    val axisRight = YAxis()
    /**
     * Can be replaced, for example by a RoundBarChartRenderer, because onDraw calls whatever
     * renderer is set. It is built with this chart as its data provider.
     */
    var renderer: DataRenderer = BarChartRenderer(this, animator, viewPortHandler)
    private var touchEnabled = true
    private var dragEnabled = true
    /**
     * Holds the x of the previous touch event, so each move translates by the finger's change
     * since that event.
     */
    private var lastX = 0f
    private val density = resources.displayMetrics.density
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.DKGRAY; textSize = 10 * density }
    /**
     * The x range used by pixelX, recomputed on each draw with one unit of padding on each side of
     * the entries.
     */
    private var xMin = 0f
    private var xMax = 1f
    /**
     * The top of the y range, rounded up to whole label steps in onDraw.
     */
    private var yMax = 1f

    override val barData: BarData? get() = data

    fun setTouchEnabled(enabled: Boolean) { touchEnabled = enabled }
    fun setDragEnabled(enabled: Boolean) { dragEnabled = enabled }
    fun setScaleEnabled(enabled: Boolean) {}
    fun setScaleXEnabled(enabled: Boolean) {}
    fun setScaleYEnabled(enabled: Boolean) {}
    fun setPinchZoom(enabled: Boolean) {}
    fun setDoubleTapToZoomEnabled(enabled: Boolean) {}
    fun setDrawBarShadow(enabled: Boolean) {}

    /** The least x zoom (the y zoom stays 1). */
    fun setScaleMinima(scaleX: Float, scaleY: Float) = viewPortHandler.setMinimumScaleX(scaleX)

    /**
     * Maps x into the content width, then applies the zoom and the drag offset. For example, xMin
     * 0, xMax 8, content left 28, width 300, scale 2 and translation -100 put x 2 at 28 + 0.25 *
     * 300 * 2 - 100 = 78.
     */
    override fun pixelX(x: Float): Float =
        contentRect.left + (x - xMin) / (xMax - xMin) * contentRect.width() * viewPortHandler.scaleX + viewPortHandler.transX

    /**
     * Y grows upward from the content bottom. For example, minimum 0, yMax 10, bottom 400 and
     * height 300 put y 5 at 250.
     */
    override fun pixelY(y: Float): Float = contentRect.bottom - (y - axisLeft.minimum()) / (yMax - axisLeft.minimum()) * contentRect.height()

    /**
     * An unset (NaN) axis minimum counts as 0.
     */
    private fun AxisBase.minimum() = if (axisMinimum.isNaN()) 0f else axisMinimum

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // Passes the view's size and four margins in pixels, which the handler uses to place the
        // content rectangle; the axis labels are drawn outside that rectangle.
        viewPortHandler.setChartDimens(w.toFloat(), h.toFloat(), 28 * density, 8 * density, 8 * density, 18 * density)
    }

    override fun onDraw(canvas: Canvas) {
        val entries = data?.dataSet?.entries.orEmpty()
        // Without a set x minimum, the range starts one below the smallest entry x, or at -1 when
        // there are no entries.
        xMin = if (xAxis.axisMinimum.isNaN()) (entries.minOfOrNull { it.x } ?: 0f) - 1 else xAxis.axisMinimum
        // The range ends one above the largest x, e.g. entries at 1..7 give xMin 0 and xMax 8, so
        // the outer bars sit one unit inside the edges.
        xMax = (entries.maxOfOrNull { it.x } ?: xMin) + 1
        // A labelCount of n labels gives n-1 steps, with at least 1.
        val steps = (axisLeft.labelCount - 1).coerceAtLeast(1)
        // The step is rounded up to a whole number, with a minimum of 1. For example, a max y of
        // 17, minimum 0 and labelCount 5 give 4 steps of ceil(4.25) = 5, so yMax becomes 20 and
        // the labels read 0, 5, 10, 15, 20.
        val yStep = ceil(((entries.maxOfOrNull { it.y } ?: 0f) - axisLeft.minimum()) / steps).coerceAtLeast(1f)
        yMax = axisLeft.minimum() + yStep * steps
        val r = contentRect
        if (axisLeft.isEnabled) {
            for (i in 0..steps) {
                val y = pixelY(axisLeft.minimum() + i * yStep)
                if (axisLeft.drawGridLines) line(canvas, axisLeft, true, r.left, y, r.right, y)
                // Labels are drawn 4dp from the left edge and lowered by a third of the text size
                // so they sit centred on their grid line.
                canvas.drawText((axisLeft.minimum() + i * yStep).toInt().toString(), 4 * density, y + textPaint.textSize / 3, textPaint)
            }
            line(canvas, axisLeft, false, r.left, r.top, r.left, r.bottom)
        }
        if (axisRight.isEnabled) line(canvas, axisRight, false, r.right, r.top, r.right, r.bottom)
        // Bars are drawn after the y grid so they cover it, and before the x axis.
        renderer.drawData(canvas)
        // With the x axis disabled, nothing after the bars is drawn.
        if (!xAxis.isEnabled) return
        val axisY = if (xAxis.position == XAxis.XAxisPosition.BOTTOM) r.bottom else r.top
        line(canvas, xAxis, false, r.left, axisY, r.right, axisY)
        // Aims for about labelCount labels across the visible span. For example, xMin 0, xMax 8,
        // scale 1 and labelCount 3 give ceil(7 / 3) = 3, so every third entry is labelled; at
        // scale 2 the step becomes 2.
        val labelStep = ceil((xMax - xMin - 1) / viewPortHandler.scaleX / xAxis.labelCount).toInt().coerceAtLeast(1)
        entries.forEachIndexed { i, e ->
            val x = pixelX(e.x)
            // Skips entries by their index rather than their x value, and also skips any entry
            // that falls outside the content width after dragging.
            if (i % labelStep != 0 || x < r.left || x > r.right) return@forEachIndexed
            if (xAxis.drawGridLines) line(canvas, xAxis, true, x, r.top, x, r.bottom)
            if (xAxis.drawScale) line(canvas, xAxis, false, x, axisY, x, axisY + 3 * density)
            val label = e.x.toInt().toString()
            canvas.drawText(label, x - textPaint.measureText(label) / 2, r.bottom + 14 * density, textPaint)
        }
    }

    private fun line(canvas: Canvas, axis: AxisBase, grid: Boolean, x0: Float, y0: Float, x1: Float, y1: Float) {
        linePaint.color = if (grid) axis.gridColor else axis.axisLineColor
        linePaint.strokeWidth = if (grid) axis.gridLineWidth else axis.axisLineWidth
        linePaint.pathEffect = if (grid) axis.gridDashPathEffect else null
        canvas.drawLine(x0, y0, x1, y1, linePaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!touchEnabled) return false
        when (event.actionMasked) {
            // When zoomed in and draggable, asks the parent not to intercept the gesture, so
            // horizontal moves drag the chart instead of scrolling the parent.
            MotionEvent.ACTION_DOWN -> parent?.requestDisallowInterceptTouchEvent(dragEnabled && viewPortHandler.scaleX > 1f)
            MotionEvent.ACTION_MOVE -> if (dragEnabled) {
                // Moves by the x change since the last event, and ignores the y change.
                viewPortHandler.matrixTouch.postTranslate(event.x - lastX, 0f)
                viewPortHandler.refresh(viewPortHandler.matrixTouch, this, true)
            }
        }
        // Recorded for every event, including DOWN, so the first move is measured from the touch
        // point.
        lastX = event.x
        // Returning true keeps the rest of the gesture coming to this view.
        return true
    }
}
