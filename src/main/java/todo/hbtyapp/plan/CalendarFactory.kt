package todo.hbtyapp.plan

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Intent
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** The date the user has selected (a day, local time) and the listeners told when it changes. */
object CalendarFactory {
    interface Listener {
        fun onDateChanged(forceRefresh: Boolean, smooth: Boolean)
    }

    private val listeners = mutableListOf<Listener>()
    private var selectedMillis = dayStartMillis(System.currentTimeMillis())

    fun newCalendar(): Calendar = Calendar.getInstance()

    /** A new calendar set to now; changing it does not change the selection. */
    fun getCalendar(): Calendar = newCalendar()

    /** Now, in epoch seconds. */
    fun currentTime(): Long = System.currentTimeMillis() / 1000

    fun currentDate(): Date = Date()

    fun selectedDate(): Date = Date(selectedMillis)

    /** Start of the selected day, epoch milliseconds. */
    fun getSelectedDateMillis(): Long = selectedMillis

    fun selectedDateMillis(): Long = selectedMillis

    fun selectDate(millis: Long, smooth: Boolean) {
        selectedMillis = dayStartMillis(millis)
        listeners.toList().forEach { it.onDateChanged(false, smooth) }
    }

    fun register(listener: Listener) {
        if (listener !in listeners) listeners.add(listener)
    }

    fun unregister(listener: Listener) {
        listeners.remove(listener)
    }

    fun getDayOfMonth(): Int = selected()[Calendar.DAY_OF_MONTH]

    fun getWeekNumber(): Int = selected()[Calendar.WEEK_OF_YEAR]

    fun getWeekdayName(): String = SimpleDateFormat("EEEE", Locale.CHINA).format(selectedDate())

    /** Pages of the plan pager: page n is the n-th day after 2000-01-01, up to 2100-01-01. */
    fun pageCount(): Int = 36525

    /** Start of the day of plan page [page], epoch milliseconds. */
    fun pageDateMillis(page: Int): Long = firstPageDay().apply { add(Calendar.DAY_OF_MONTH, page) }.timeInMillis

    /** The plan page of the day holding [millis]. */
    fun pageOf(millis: Long): Int =
        ((dayStartMillis(millis) - firstPageDay().timeInMillis + 43_200_000L) / 86_400_000L).toInt()

    private fun firstPageDay() = newCalendar().apply { clear(); set(2000, Calendar.JANUARY, 1) }

    /** Start of the day holding [millis], epoch milliseconds. */
    fun dayStartMillis(millis: Long): Long = newCalendar().apply {
        timeInMillis = millis
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    private fun selected() = newCalendar().apply { timeInMillis = selectedMillis }

    // --- reminders ---
    /** Schedules the reminder alarm at [millis] (epoch ms); [ReminderReceiver] notifies the todos due then. */
    fun setAlarm(millis: Long, exact: Boolean) {
        val context = AppHolder.context
        val intent = Intent(context, ReminderReceiver::class.java).putExtra(ReminderReceiver.EXTRA_TIME, millis)
        val pending = PendingIntent.getBroadcast(
            context, (millis / 1000).toInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val alarms = context.getSystemService(AlarmManager::class.java)
        if (exact) alarms.setExact(AlarmManager.RTC_WAKEUP, millis, pending) else alarms.set(AlarmManager.RTC_WAKEUP, millis, pending)
    }

    /** [setAlarm] at a todo's [begin], given in epoch seconds (the third flag, always false, changes nothing). */
    fun setBeginAlarm(begin: Long, exact: Boolean, @Suppress("UNUSED_PARAMETER") flag: Boolean) = setAlarm(begin * 1000, exact)
}
