package todo.hbtyapp.plan.activity.widget.statistics.mpandroidchart.mikephil.charting.components

import android.graphics.Color
import android.graphics.DashPathEffect

/** A part of a chart that can be switched off. The legend and the description are not drawn here. */
open class ComponentBase {
    var isEnabled = true
}

class Legend : ComponentBase()

class Description : ComponentBase()

/** An axis: its line, grid lines and labels. */
open class AxisBase : ComponentBase() {
    var axisLineColor = Color.GRAY
    var axisLineWidth = 1f
    var gridColor = Color.GRAY
    var gridLineWidth = 1f
    /** The lowest value shown; NaN: the data's lowest. */
    var axisMinimum = Float.NaN
    var drawGridLines = true
        private set
    var gridDashPathEffect: DashPathEffect? = null
        private set
    var labelCount = 6
        private set

    fun setDrawGridLines(enabled: Boolean) { drawGridLines = enabled }

    fun enableGridDashedLine(lineLength: Float, spaceLength: Float, phase: Float) {
        gridDashPathEffect = DashPathEffect(floatArrayOf(lineLength, spaceLength), phase)
    }

    /** At most [count] labels across the visible range ([force] is not followed: labels stay on whole steps). */
    fun setLabelCount(count: Int, force: Boolean) { labelCount = count }
}

class XAxis : AxisBase() {
    enum class XAxisPosition { TOP, BOTTOM }

    var position = XAxisPosition.TOP
    /** Whether tick marks are drawn on the axis line at the labels. */
    var drawScale = false
        private set

    fun setDrawScale(enabled: Boolean) { drawScale = enabled }
}

class YAxis : AxisBase()
