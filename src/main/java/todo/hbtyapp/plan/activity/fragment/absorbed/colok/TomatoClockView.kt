package todo.hbtyapp.plan.activity.fragment.absorbed.colok

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View

/**
 * The tomato countdown: a ring that empties as the round runs and the time left as "mm:ss".
 * The time is kept against the clock; [stopAnimation] stops the redrawing and the check for the end, which
 * [OnTimerFinishListener] hears, until [resumeAnimation].
 */
class TomatoClockView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    interface OnTimerFinishListener {
        fun onTimerFinish()
    }

    private var listener: OnTimerFinishListener? = null
    private var totalMillis = 0L
    private var endAt = 0L
    private var pausedRemaining = 0L
    private val ticker = Handler(Looper.getMainLooper())
    private val tick = Runnable { onTick() }
    private val ring = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 12f; color = Color.parseColor("#DDDDDD") }
    private val arc = Paint(ring).apply { color = Color.parseColor("#EA373E") }
    private val text = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#010101"); textAlign = Paint.Align.CENTER }

    val isCounting: Boolean get() = endAt > 0

    /** Milliseconds left in the round. */
    val remainingTime: Long get() = if (endAt > 0) maxOf(0L, endAt - SystemClock.elapsedRealtime()) else pausedRemaining

    /** Under a minute is left: the round is in its seconds. */
    val isSeconds: Boolean get() = remainingTime < 60_000L

    fun setOnTimerFinishListener(listener: OnTimerFinishListener?) {
        this.listener = listener
    }

    /** Counts [remainingMillis] down, of a round [totalMillis] long. */
    fun start(totalMillis: Long, remainingMillis: Long) {
        this.totalMillis = totalMillis
        endAt = SystemClock.elapsedRealtime() + remainingMillis
        ticker.removeCallbacks(tick)
        onTick()
    }

    fun pause() {
        pausedRemaining = remainingTime
        endAt = 0
        ticker.removeCallbacks(tick)
        invalidate()
    }

    /** Stops and shows a full round of [totalMillis]. */
    fun reset(totalMillis: Long) {
        this.totalMillis = totalMillis
        pausedRemaining = totalMillis
        endAt = 0
        ticker.removeCallbacks(tick)
        invalidate()
    }

    fun stopAnimation() = ticker.removeCallbacks(tick)

    fun resumeAnimation() {
        ticker.removeCallbacks(tick)
        if (isCounting) onTick()
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        if (visibility == VISIBLE && isCounting) onTick()
    }

    private fun onTick() {
        invalidate()
        if (endAt == 0L) return
        val left = remainingTime
        if (left <= 0) {
            endAt = 0
            pausedRemaining = 0
            listener?.onTimerFinish()
        } else {
            ticker.postDelayed(tick, left % 1000 + 1)
        }
    }

    override fun onDetachedFromWindow() {
        ticker.removeCallbacks(tick)
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        val size = minOf(width, height) - ring.strokeWidth * 2
        val box = RectF((width - size) / 2, (height - size) / 2, (width + size) / 2, (height + size) / 2)
        canvas.drawOval(box, ring)
        if (totalMillis > 0) canvas.drawArc(box, -90f, 360f * remainingTime / totalMillis, false, arc)
        val seconds = (remainingTime + 999) / 1000
        text.textSize = size / 5
        canvas.drawText(String.format("%02d:%02d", seconds / 60, seconds % 60), width / 2f, height / 2f + text.textSize / 3, text)
    }
}
