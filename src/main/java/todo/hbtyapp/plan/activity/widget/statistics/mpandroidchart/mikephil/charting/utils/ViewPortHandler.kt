package todo.hbtyapp.plan.activity.widget.statistics.mpandroidchart.mikephil.charting.utils

import android.graphics.Matrix
import android.graphics.RectF
import android.view.View

/** The chart's content area and its touch matrix (x zoom and drag), kept inside the content. */
class ViewPortHandler {
    val contentRect = RectF()
    val matrixTouch = Matrix()
    private var minScaleX = 1f
    private val values = FloatArray(9)

    val scaleX: Float get() = matrixTouch.getValues(values).let { values[Matrix.MSCALE_X] }
    val transX: Float get() = matrixTouch.getValues(values).let { values[Matrix.MTRANS_X] }

    fun setChartDimens(width: Float, height: Float, left: Float, top: Float, right: Float, bottom: Float) {
        contentRect.set(left, top, width - right, height - bottom)
        refresh(matrixTouch, null, false)
    }

    fun setMinimumScaleX(scale: Float) {
        minScaleX = scale
        refresh(matrixTouch, null, false)
    }

    /** Takes [newMatrix] as the touch matrix, zoomed at least to the minimum and dragged no further than the content. */
    fun refresh(newMatrix: Matrix, chart: View?, invalidate: Boolean): Matrix {
        newMatrix.getValues(values)
        val scale = maxOf(values[Matrix.MSCALE_X], minScaleX)
        values[Matrix.MSCALE_X] = scale
        values[Matrix.MTRANS_X] = values[Matrix.MTRANS_X].coerceIn(-contentRect.width() * (scale - 1), 0f)
        matrixTouch.setValues(values)
        if (invalidate) chart?.invalidate()
        return matrixTouch
    }
}
