/*
 * Draws a count-up time. The value is the base seconds plus the whole seconds elapsed since
 * runningSince, measured on elapsedRealtime, so a late tick never adds drift. While the clock
 * runs, a main-thread handler redraws once a second.
 */
package todo.hbtyapp.plan.activity.fragment.absorbed.colok

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View

/** The count-up clock: shows the seconds counted as "HH:mm:ss", counting on while it runs. */
class ClockView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private var baseSeconds = 0
    private var runningSince = 0L
    private val ticker = Handler(Looper.getMainLooper())
    private val tick = object : Runnable {
        override fun run() {
            invalidate()
            // A runningSince of 0 means stopped: the tick then draws once and does not post itself
            // again.
            if (runningSince > 0) ticker.postDelayed(this, 1000)
        }
    }
    private val text = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#010101"); textAlign = Paint.Align.CENTER }

    /**
     * For example, with a base of 90 seconds, started 2500 ms ago, this gives 90 + 2 = 92.
     */
    val currentSeconds: Int
        get() = baseSeconds + if (runningSince > 0) ((SystemClock.elapsedRealtime() - runningSince) / 1000).toInt() else 0

    /** Shows [seconds] and counts on from them while [isRunning]. */
    fun setClockState(isRunning: Boolean, seconds: Int) {
        baseSeconds = seconds
        runningSince = if (isRunning) SystemClock.elapsedRealtime() else 0
        // Removing the pending tick first keeps repeated calls from running two tick chains at
        // once.
        ticker.removeCallbacks(tick)
        tick.run()
    }

    override fun onDetachedFromWindow() {
        // After a detach, only another setClockState call starts the ticking again.
        ticker.removeCallbacks(tick)
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        val s = currentSeconds
        // The text size is the smaller of width / 5 and height / 2, so the text fits in either
        // direction.
        text.textSize = minOf(width / 5f, height / 2f)
        // For example, s = 3725 gives 01:02:05. Adding a third of the text size to the baseline
        // sets the digits roughly in the vertical middle.
        canvas.drawText(String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60), width / 2f, height / 2f + text.textSize / 3, text)
    }
}
