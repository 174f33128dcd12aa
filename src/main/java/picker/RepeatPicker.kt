package picker

import android.app.Dialog
import android.os.Bundle
import android.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.todo.helpers.RecurrenceRules

/**
 * Chooses how a todo repeats: never, or every day, week, month or year counted from the series'
 * begin (the weekday, the day of the month, the date). The series' end stays as it is.
 */
class RepeatPicker : DialogFragment() {
    private var rule: String? = null
    private var end = 0L
    private var beginForParent = 0L
    private var onRepeatSelected: ((String?, Long) -> Unit)? = null

    fun setRule(rule: String?) {
        this.rule = rule
    }

    fun setEnd(end: Long) {
        this.end = end
    }

    fun setBeginForParent(begin: Long) {
        beginForParent = begin
    }

    fun setOnRepeatSelected(listener: (rule: String?, end: Long) -> Unit) {
        onRepeatSelected = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val checked = FREQS.indexOfFirst { rule?.contains("FREQ=$it;") == true } + 1
        return AlertDialog.Builder(requireContext()).setTitle("重复").setSingleChoiceItems(NAMES, checked) { _, which ->
            onRepeatSelected?.invoke(if (which == 0) null else ruleOf(FREQS[which - 1]), end)
        }.create()
    }

    private fun ruleOf(freq: String): String {
        val built = RecurrenceRules.buildRule("RRULE:FREQ=$freq", beginForParent * 1000)
        return if (freq == "DAILY") built.replace("%", "1") else built.replace("%", "")
    }

    private companion object {
        val FREQS = arrayOf("DAILY", "WEEKLY", "MONTHLY", "YEARLY")
        val NAMES = arrayOf("不重复", "每天", "每周", "每月", "每年")
    }
}
