package todo.hbtyapp.plan.activity.widget.statistics

import android.app.Dialog
import android.content.Context
import android.widget.CalendarView
import java.util.Calendar

/**
 * A month calendar in a dialog; a tapped day is handed to [onPick] (start of the day, in ms, as
 * both the day and the range's end) and closes the dialog.
 */
class CalendarDialog(context: Context, singleDay: Boolean, private val onPick: (Long, Long) -> Unit) : Dialog(context) {
    private val calendar = CalendarView(context)

    init {
        setContentView(calendar)
        calendar.setOnDateChangeListener { _, year, month, day ->
            val picked = Calendar.getInstance().apply { clear(); set(year, month, day) }.timeInMillis
            onPick(picked, picked)
            dismiss()
        }
    }

    fun scrollToCurrent(millis: Long) {
        calendar.date = millis
    }
}
