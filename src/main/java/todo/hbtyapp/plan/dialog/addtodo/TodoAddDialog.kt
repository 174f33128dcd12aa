package todo.hbtyapp.plan.dialog.addtodo

import android.Manifest.permission.READ_CALENDAR
import android.Manifest.permission.WRITE_CALENDAR
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.pm.PackageManager
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import app.addtodo.OperateTodoHelper
import app.todo.helpers.RecurrenceRules
import id.DialogAddTodoBinding
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import todo.hbtyapp.plan.AppHolder
import todo.hbtyapp.plan.CalendarFactory
import todo.hbtyapp.plan.SoundEffects
import todo.hbtyapp.plan.database.bean.TodoBean
import util.CategoryRepository
import util.DimenUtils

/**
 * The add-todo sheet, laid over the host's content by AddTodoDialogHelper: title, description,
 * quadrant type, date ([time], epoch ms; 0 = none), reminder time, repeat and category. Saving goes
 * through [OperateTodoHelper.insert], which schedules the reminder; a reminder without calendar
 * permission also asks [requester] for it.
 */
class TodoAddDialog(
    private val activity: AppCompatActivity,
    mode: Int,
    time: Long,
    flag: Int,
    private val requester: ActivityResultLauncher<Array<String>>?
) : FrameLayout(activity) {
    private val binding = DialogAddTodoBinding.inflate(LayoutInflater.from(activity), this, true)
    private val calendar = CalendarFactory.newCalendar()
    private var dated = time != 0L
    private var reminder = false
    private var repeat = 0
    private var type = 0
    private var categoryId: String? = AppHolder.editingCatId

    init {
        // The pickers open on this instant, and save reads both the date and the time from it.
        calendar.timeInMillis = CalendarFactory.dayStartMillis(if (dated) time else System.currentTimeMillis())
        elevation = DimenUtils.dpToPx(16f) // above the main screen's tab bar (8dp, helper/MenuStyler)
        binding.mask.setOnClickListener { SoundEffects.playCancel(); dismiss() }
        binding.date.setOnClickListener { pickDate() }
        binding.clock.setOnClickListener { pickClock() }
        binding.repeat.setOnClickListener { choose(REPEATS) { repeat = it; dated = true } }
        binding.type.setOnClickListener { choose(TYPES) { type = it } }
        binding.category.setOnClickListener {
            val categories = CategoryRepository.getAll()
            // Row 0 is the no-category entry: getOrNull(-1) gives null, so categoryId becomes
            // null. Row 2 maps to categories[1].
            choose(arrayOf(NO_CATEGORY) + categories.map { it.name }) { categoryId = categories.getOrNull(it - 1)?.id }
        }
        binding.save.setOnClickListener { save() }
        updateLabels()
        binding.title.requestFocus()
    }

    private fun pickDate() {
        SoundEffects.playClick()
        DatePickerDialog(activity, { _, year, month, day ->
            calendar.set(year, month, day)
            dated = true
            updateLabels()
        }, calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH]).show()
    }

    private fun pickClock() {
        SoundEffects.playClick()
        TimePickerDialog(activity, { _, hour, minute ->
            calendar[Calendar.HOUR_OF_DAY] = hour
            calendar[Calendar.MINUTE] = minute
            dated = true
            reminder = true
            updateLabels()
        }, calendar[Calendar.HOUR_OF_DAY], calendar[Calendar.MINUTE], true).show()
    }

    private fun choose(items: Array<String>, onChosen: (Int) -> Unit) {
        SoundEffects.playClick()
        AlertDialog.Builder(activity).setItems(items) { _, which ->
            onChosen(which)
            updateLabels()
        }.show()
    }

    private fun updateLabels() {
        // Both labels come from the same calendar, so changing the date also moves the reminder's
        // day.
        binding.date.text = if (dated) SimpleDateFormat("M月d日", Locale.CHINA).format(calendar.time) else "无日期"
        binding.clock.text = if (reminder) SimpleDateFormat("HH:mm 提醒", Locale.CHINA).format(calendar.time) else "不提醒"
        binding.repeat.text = REPEATS[repeat]
        binding.type.text = TYPES[type]
        // Re-read on every update. If the chosen id is no longer among the categories, the label
        // falls back to the no-category text.
        binding.category.text = CategoryRepository.getAll().firstOrNull { it.id == categoryId }?.name ?: NO_CATEGORY
    }

    /** The rule of the chosen repeat, starting on the chosen day. */
    private fun rule(): String? {
        val day = calendar.timeInMillis
        return when (repeat) {
            1 -> "RRULE:FREQ=DAILY;INTERVAL=1"
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so the index runs 0..6; a
            // Wednesday reads entry 3.
            2 -> "RRULE:FREQ=WEEKLY;INTERVAL=1;BYDAY=" + RecurrenceRules.getWeekDays()[calendar[Calendar.DAY_OF_WEEK] - 1]
            3 -> RecurrenceRules.buildRule("RRULE:FREQ=MONTHLY", day)
            4 -> RecurrenceRules.buildRule("RRULE:FREQ=YEARLY", day)
            else -> null
        }
    }

    private fun save() {
        val title = binding.title.text.toString().trim()
        if (title.isEmpty()) {
            Toast.makeText(activity, "待办内容不能是空哦~", Toast.LENGTH_SHORT).show()
            return
        }
        SoundEffects.playSave()
        val now = CalendarFactory.currentTime()
        // In epoch seconds: 0 when undated; with a reminder, the picked instant, e.g. 09:30 on the
        // chosen day; otherwise the start of the chosen day.
        val begin = if (!dated) 0 else if (reminder) calendar.timeInMillis / 1000 else CalendarFactory.dayStartMillis(calendar.timeInMillis) / 1000
        val todo = TodoBean(
            cid = categoryId, title = title, description = binding.description.text.toString().trim().ifEmpty { null },
            type = type, sort = now, begin = begin, clock = if (reminder) begin else 0, rule = if (dated) rule() else null,
            timeUpdate = now
        )
        GlobalScope.launch(Dispatchers.Main) {
            OperateTodoHelper(activity.supportFragmentManager, this).insert(todo)
            // The permission check runs only after insert has returned, and the request is
            // launched only when a reminder is set.
            val granted = listOf(READ_CALENDAR, WRITE_CALENDAR).all {
                ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED
            }
            if (reminder && !granted) requester?.launch(arrayOf(READ_CALENDAR, WRITE_CALENDAR))
            // Runs after insert returns, so the sheet stays up while the save is in progress.
            dismiss()
        }
    }

    /** The keyboard now covers [height] px of the window: the sheet moves above it. */
    fun onKeyboardChanged(height: Int) {
        binding.panel.translationY = -height.toFloat()
    }

    /** Closes the sheet after [delay] ms; false when it is not showing. */
    fun dismissWithDelay(delay: Long): Boolean {
        // A null parent means the sheet is not attached, so nothing is scheduled.
        if (parent == null) return false
        postDelayed({ dismiss() }, delay)
        return true
    }

    fun dismiss() {
        // The keyboard is hidden before removal because the window token is only available while
        // the view is attached.
        activity.getSystemService(InputMethodManager::class.java).hideSoftInputFromWindow(windowToken, 0)
        (parent as? ViewGroup)?.removeView(this)
    }

    private companion object {
        const val NO_CATEGORY = "无分类"
        val REPEATS = arrayOf("不重复", "每天", "每周", "每月", "每年")
        val TYPES = arrayOf("重要且紧急", "紧急不重要", "不重要不紧急", "重要不紧急")
    }
}
