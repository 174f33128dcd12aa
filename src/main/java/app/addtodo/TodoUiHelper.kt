package app.addtodo

import android.app.DatePickerDialog
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.tabs.TabLayout
import dateutil.DateFormatUtils
import java.util.Calendar
import todo.hbtyapp.plan.CalendarFactory
import todo.hbtyapp.plan.activity.dialog.InterruptFrameLayout
import todo.hbtyapp.plan.database.bean.TodoBean
import todo.hbtyapp.plan.database.bean.TodoTempBean

/**
 * The todo editor's views. The date tabs (today, tomorrow, another day, no date) set the edited
 * todo's begin, [TodoTempBean.beginForChild]; a repeating todo keeps its date, its tabs take no touch.
 */
object TodoUiHelper {
    /** The quadrant names by todo type. */
    val TYPE_NAMES = arrayOf("重要且紧急", "紧急不重要", "不重要不紧急", "重要不紧急")
    /**
     * The tab order fixes the positions initTabs uses: 0 today, 1 tomorrow, 2 another day, 3 no
     * date.
     */
    private val TABS = arrayOf("今天", "明天", "其他日期", "无日期")
    /**
     * Keyed by the FREQ values of a repeat rule string; updateRepeat looks for "FREQ=" followed by
     * the key.
     */
    private val REPEATS = mapOf("DAILY" to "每天", "WEEKLY" to "每周", "MONTHLY" to "每月", "YEARLY" to "每年")

    fun updateCompleteButton(button: TextView, finished: Boolean) {
        button.isSelected = finished
    }

    fun setSaveEnabled(save: View, enabled: Boolean) {
        save.isEnabled = enabled
        // Dimmed rather than hidden, so the view keeps its place in the layout.
        save.alpha = if (enabled) 1f else 0.4f
    }

    /** Save is enabled when the buffer differs from [todo] in date, type, category, repeat or reminder. */
    fun updateSaveButton(save: View, todo: TodoBean, temp: TodoTempBean) {
        setSaveEnabled(save, temp.beginForParent != todo.begin || temp.type != todo.type ||
                temp.categoryId.orEmpty() != todo.cid.orEmpty() || temp.rule != todo.rule || temp.end != todo.end ||
                temp.clock != todo.clock)
    }

    /** [seconds] as date and time, "暂无" when 0. */
    fun updateTime(view: TextView, seconds: Long) {
        // Seconds are multiplied by 1000 because the formatter takes milliseconds.
        view.text = if (seconds == 0L) "暂无" else DateFormatUtils.formatDateTime(seconds * 1000)
    }

    /** The reminder time; [clockaction] clears it. */
    fun updateClockView(clock: TextView, save: View, clockaction: View, temp: TodoTempBean, todo: TodoBean) {
        clock.text = if (temp.clock == 0L) "不提醒" else DateFormatUtils.formatTime(temp.clock * 1000)
        clockaction.visibility = if (temp.clock == 0L) View.GONE else View.VISIBLE
        // Clearing the reminder re-runs this method, which hides the clear button, and re-checks
        // whether Save should be enabled.
        clockaction.setOnClickListener {
            temp.clock = 0L
            updateSaveButton(save, todo, temp)
            updateClockView(clock, save, clockaction, temp, todo)
        }
    }

    fun updateRepeat(view: TextView, rule: String?) {
        // The first key whose "FREQ=KEY" appears in the rule wins; for example,
        // "FREQ=WEEKLY;INTERVAL=2" shows 每周. A null or unmatched rule shows 不重复.
        view.text = REPEATS.entries.firstOrNull { rule?.contains("FREQ=${it.key}") == true }?.value ?: "不重复"
    }

    fun updateType(view: TextView, type: Int) {
        // A type outside 0..3 falls back to the first name.
        view.text = TYPE_NAMES.getOrElse(type) { TYPE_NAMES[0] }
    }

    fun initTabs(
        activity: AppCompatActivity, temp: TodoTempBean, todo: TodoBean, tab: TabLayout, interceptor: InterruptFrameLayout,
        onTabInit: (Int) -> Unit, onTabSelected: (Int) -> Unit
    ) {
        // Tabs are added unselected, so the first tab is not picked automatically before the
        // matching one is chosen below.
        TABS.forEach { tab.addTab(tab.newTab().setText(it), false) }
        val today = CalendarFactory.dayStartMillis(System.currentTimeMillis()) / 1000
        // Both sides are cut to the start of the day, so a begin at 15:30 today still matches
        // today.
        val day = if (temp.beginForChild == 0L) 0L else CalendarFactory.dayStartMillis(temp.beginForChild * 1000) / 1000
        val position = when {
            temp.beginForChild == 0L -> 3
            day == today -> 0
            day == dayAfter(today, 1) -> 1
            else -> 2
        }
        // Selected before the listener is added, so setting the initial tab does not rewrite the
        // buffer's date.
        tab.getTabAt(position)?.select()
        onTabInit(position)
        interceptor.interceptTouchEvent = todo.rule != null
        tab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(selected: TabLayout.Tab) {
                when (selected.position) {
                    // Positions 0 and 1 double as the day offset: today plus 0 or 1 days.
                    0, 1 -> setDay(temp, dayAfter(today, selected.position))
                    // For position 2 the date changes only once a day is picked. That reports 2
                    // again through onTabSelected, after the immediate call below.
                    2 -> pickDay(activity, temp) { onTabSelected(2) }
                    else -> setDay(temp, 0L)
                }
                onTabSelected(selected.position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {
                // Tapping "another day" again reopens the picker, because reselecting a tab does
                // not fire onTabSelected.
                if (tab.position == 2) pickDay(activity, temp) { onTabSelected(2) }
            }
        })
    }

    /**
     * Uses calendar arithmetic rather than adding 86400 seconds, so a day lengthened or shortened
     * by a clock change still lands on the day start.
     */
    private fun dayAfter(day: Long, days: Int): Long =
        CalendarFactory.newCalendar().apply { timeInMillis = day * 1000; add(Calendar.DAY_OF_MONTH, days) }.timeInMillis / 1000

    /** Moves the todo to [day] (0: no date), keeping its time of day. */
    private fun setDay(temp: TodoTempBean, day: Long) {
        val old = temp.beginForChild
        // Keeps the time of day. For example, an old begin at day start + 34200 (09:30) moved to
        // tomorrow gives tomorrow's start + 34200. With no previous date the result is the bare
        // day start.
        val timeOfDay = if (old == 0L) 0L else old - CalendarFactory.dayStartMillis(old * 1000) / 1000
        temp.beginForChild = if (day == 0L) 0L else day + timeOfDay
        // beginForParent follows, so updateSaveButton sees the change.
        temp.beginForParent = temp.beginForChild
    }

    private fun pickDay(activity: AppCompatActivity, temp: TodoTempBean, onPicked: () -> Unit) {
        val calendar = CalendarFactory.newCalendar()
        // The picker opens on the current date, or on today when there is none.
        if (temp.beginForChild != 0L) calendar.timeInMillis = temp.beginForChild * 1000
        DatePickerDialog(activity, { _, year, month, dayOfMonth ->
            calendar.set(year, month, dayOfMonth)
            // The picked day goes through setDay, so the time of day carries over.
            setDay(temp, CalendarFactory.dayStartMillis(calendar.timeInMillis) / 1000)
            onPicked()
        }, calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH]).show()
    }
}
