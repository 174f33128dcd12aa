/*
 * The caller sets the reminder and the listener before the dialog shows. onCreateDialog seeds a
 * calendar from the reminder, and the listener receives epoch seconds.
 */
package picker

import android.app.Dialog
import android.app.TimePickerDialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import java.util.Calendar
import todo.hbtyapp.plan.CalendarFactory

/** Chooses the reminder time: epoch seconds at the chosen hour and minute of the current reminder's day (today if none). */
class ClockPicker : DialogFragment() {
    /**
     * Epoch seconds of the current reminder; 0 means none, so the picker opens at the calendar's
     * current time.
     */
    private var clock = 0L
    private var onClockSelected: ((Long) -> Unit)? = null

    fun setClock(clock: Long) {
        this.clock = clock
    }

    fun setOnClockSelected(listener: (Long) -> Unit) {
        onClockSelected = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val calendar = CalendarFactory.newCalendar()
        if (clock != 0L) calendar.timeInMillis = clock * 1000
        return TimePickerDialog(requireContext(), { _, hour, minute ->
            calendar.set(Calendar.HOUR_OF_DAY, hour)
            calendar.set(Calendar.MINUTE, minute)
            // Seconds are set to zero, and any leftover milliseconds are cut off by the division
            // by 1000.
            calendar.set(Calendar.SECOND, 0)
            onClockSelected?.invoke(calendar.timeInMillis / 1000)
        }, calendar[Calendar.HOUR_OF_DAY], calendar[Calendar.MINUTE], true)
    }
}
