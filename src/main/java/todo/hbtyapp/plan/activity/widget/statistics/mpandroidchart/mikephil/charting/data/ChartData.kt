package todo.hbtyapp.plan.activity.widget.statistics.mpandroidchart.mikephil.charting.data

import android.graphics.Color

class PieEntry(val value: Float, val label: String)

class BarEntry(val x: Float, val y: Float)

/** Entries with their colours (used in turn). Values and highlights are not drawn here. */
open class DataSet<T>(val entries: List<T>, val label: String) {
    var colors: List<Int> = listOf(Color.BLACK)

    fun setDrawValues(enabled: Boolean) {}

    fun setHighlightEnabled(enabled: Boolean) {}

    fun color(index: Int) = colors[index % colors.size]
}

class PieDataSet(entries: List<PieEntry>, label: String) : DataSet<PieEntry>(entries, label) {
    /** Degrees left empty between slices. */
    var sliceSpace = 0f
}

class BarDataSet(entries: List<BarEntry>, label: String) : DataSet<BarEntry>(entries, label)

class PieData(val dataSet: PieDataSet)

class BarData(val dataSet: BarDataSet) {
    /** In x units. */
    var barWidth = 0.85f
        private set

    fun setBarWidth(width: Float) { barWidth = width }
}
