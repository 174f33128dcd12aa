/*
 * Draws a round toggle with a single Paint: isChecked picks the fill and color at each draw, and
 * its setter calls invalidate, so both clicks and code changes redraw.
 */
package todo.hbtyapp.plan.tmp

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** A round check box: a click toggles it and tells the listener; setting [isChecked] only redraws. */
class TinyCheckView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    interface OnCheckChangeListener {
        fun onCheckChanged(view: TinyCheckView, isChecked: Boolean)
    }

    var isChecked = false
        set(value) {
            field = value
            invalidate()
        }
    private var listener: OnCheckChangeListener? = null
    /**
     * The stroke is 2 dp in pixels, e.g. 4 px at density 2; onDraw subtracts it from the radius to
     * keep the circle inside the view.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeWidth = 2 * resources.displayMetrics.density }

    init {
        setOnClickListener {
            // The flip goes through the setter first, so the view is invalidated and the listener
            // receives the new value.
            isChecked = !isChecked
            listener?.onCheckChanged(this, isChecked)
        }
    }

    fun setOnCheckChangeListener(listener: OnCheckChangeListener?) {
        this.listener = listener
    }

    override fun onDraw(canvas: Canvas) {
        val radius = minOf(width, height) / 2f - paint.strokeWidth
        paint.color = if (isChecked) 0xFF2BB673.toInt() else 0xFF9E9E9E.toInt()
        paint.style = if (isChecked) Paint.Style.FILL else Paint.Style.STROKE
        canvas.drawCircle(width / 2f, height / 2f, radius, paint)
    }
}
