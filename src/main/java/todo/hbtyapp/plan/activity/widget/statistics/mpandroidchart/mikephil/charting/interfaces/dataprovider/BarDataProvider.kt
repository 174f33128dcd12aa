package todo.hbtyapp.plan.activity.widget.statistics.mpandroidchart.mikephil.charting.interfaces.dataprovider

import todo.hbtyapp.plan.activity.widget.statistics.mpandroidchart.mikephil.charting.data.BarData

/** A bar chart as its renderer sees it: the data and where a value lies on screen. */
interface BarDataProvider {
    val barData: BarData?
    fun pixelX(x: Float): Float
    fun pixelY(y: Float): Float
}
