/*
 * Draws a rounded bar whose length is a share of the width left after reserving room for the right
 * text, then writes the text just past the bar's end. setProgress clamps its value to 0..100, and
 * both setters trigger a redraw.
 */
package todo.hbtyapp.plan.activity.widget.statistics

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** A bar filled to progress (of 100) with its right text just after the fill. */
open class NumberProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    protected val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#010101")
        textSize = 12 * resources.displayMetrics.density
    }
    private var progress = 0
    private var rightText = ""

    fun setProgress(progress: Int) {
        this.progress = progress.coerceIn(0, MAX)
        invalidate()
    }

    fun setRightText(text: String) {
        rightText = text
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // Reserves the text's width plus half a text size of gap, so at 100 the text still fits
        // inside the view.
        val gap = if (rightText.isEmpty()) 0f else paint.textSize / 2 + paint.measureText(rightText)
        // For example, a width of 300, a gap of 60 and progress 50 give a bar that ends at 120.
        val end = (width - gap) * progress / MAX
        val barHeight = height / 2f
        val top = (height - barHeight) / 2
        canvas.drawRoundRect(0f, top, end, top + barHeight, barHeight / 2, barHeight / 2, paint)
        if (rightText.isNotEmpty()) canvas.drawText(rightText, end + paint.textSize / 2, height / 2f + paint.textSize / 3, paint)
    }

    private companion object {
        const val MAX = 100
    }
}
