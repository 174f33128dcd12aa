/*
 * Draws seven cells for the week around CalendarFactory's selected date, and on a tap selects the
 * tapped day back through CalendarFactory. As a CalendarFactory.Listener it redraws whenever the
 * date changes. days() is recomputed on every draw and every touch, so the view keeps no week
 * state of its own.
 */
package todo.hbtyapp.plan.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import todo.hbtyapp.plan.CalendarFactory
import java.util.Calendar

/** The week of the selected date, Monday to Sunday; a tap selects a day. */
class WeekDateView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs),
    CalendarFactory.Listener {
    private val names = arrayOf("一", "二", "三", "四", "五", "六", "日")
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }

    /** The seven days shown, epoch milliseconds at the start of each. */
    fun days(): List<Long> {
        val cal = CalendarFactory.newCalendar().apply { timeInMillis = CalendarFactory.getSelectedDateMillis() }
        // Steps back to Monday. DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so (d+5)%7 gives
        // Monday 0, Wednesday 2 and Sunday 6.
        cal.add(Calendar.DAY_OF_MONTH, -((cal[Calendar.DAY_OF_WEEK] + 5) % 7))
        // Each value is read before the calendar moves one day forward, so the list runs from
        // Monday through Sunday.
        return (0 until 7).map { cal.timeInMillis.also { cal.add(Calendar.DAY_OF_MONTH, 1) } }
    }

    override fun onDraw(canvas: Canvas) {
        val cell = width / 7f
        val density = resources.displayMetrics.density
        val today = CalendarFactory.dayStartMillis(System.currentTimeMillis())
        days().forEachIndexed { i, day ->
            val cx = cell * i + cell / 2
            val selected = day == CalendarFactory.getSelectedDateMillis()
            if (selected) {
                paint.color = Color.parseColor("#3D7BF7")
                canvas.drawCircle(cx, height * 0.62f, 14 * density, paint)
            }
            paint.textSize = 11 * density
            paint.color = Color.parseColor("#888888")
            canvas.drawText(names[i], cx, height * 0.28f, paint)
            paint.textSize = 14 * density
            paint.color = if (selected) Color.WHITE else if (day == today) Color.parseColor("#3D7BF7") else Color.parseColor("#222222")
            canvas.drawText(CalendarFactory.newCalendar().apply { timeInMillis = day }[Calendar.DAY_OF_MONTH].toString(),
                cx, height * 0.62f + 5 * density, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP && width > 0) {
            // Gets the cell index from x: on a 700 px view, a tap at x=350 gives 350/100 = 3,
            // which is Thursday. coerceIn keeps taps at the edges within 0..6.
            val i = (event.x / (width / 7f)).toInt().coerceIn(0, 6)
            CalendarFactory.selectDate(days()[i], true)
            performClick()
        }
        // Returns true for all events, so the ACTION_UP of each gesture reaches this method.
        return true
    }

    override fun performClick(): Boolean = super.performClick()

    override fun onDateChanged(forceRefresh: Boolean, smooth: Boolean) = invalidate()
}
