/*
 * Builds a wheel dialog from the options collected in Builder. show() seeds a Calendar from the
 * builder's year and month, or from the current moment, then makes NumberPicker wheels for year,
 * month, day, hour and minute and adds only those the options call for. The confirm button writes
 * the wheel values back into that Calendar and answers its millis. Any dismissal, including the
 * one that follows confirming, tries to answer -1, and a once-only guard lets just the first
 * answer reach onDateSelected. show() reads the builder's fields each time it runs, so options
 * must be set before calling it.
 */
package todo.hbtyapp.plan.activity.timepicker

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import java.util.Calendar

/**
 * Wheel picker dialog for a date (or only a year and month) and/or a time of day, built with [create].
 * It answers epoch milliseconds of the chosen moment, or -1 when it is cancelled.
 */
class MDatePicker private constructor(private val builder: Builder) {

    /**
     * Holds the options with their defaults: date wheels on, time wheels off, non-cyclic wheels,
     * and cancelable by touching outside.
     */
    class Builder internal constructor(internal val context: Context) {
        internal var title = ""
        internal var showDate = true
        internal var showTime = false
        internal var onlyYearMonth = false
        internal var cyclic = false
        internal var canceledTouchOutside = true
        internal var style = "normal"
        /**
         * Only a value above 0 replaces the current year in show(), so the default -1 keeps it.
         */
        internal var year = -1
        /**
         * Any value of 0 or more replaces the current month in show(), while the default -1 keeps
         * it.
         */
        internal var month = -1
        /**
         * Runs at most once per shown dialog, with the chosen millis or -1.
         */
        internal var onDateSelected: ((Long) -> Unit)? = null

        fun setTitle(title: String) = apply { this.title = title }
        fun setShowDate(show: Boolean) = apply { showDate = show }
        fun setShowTime(show: Boolean) = apply { showTime = show }
        fun setOnlyYearMonth(only: Boolean) = apply { onlyYearMonth = only }
        fun setCyclic(cyclic: Boolean) = apply { this.cyclic = cyclic }
        fun setCanceledTouchOutside(cancel: Boolean) = apply { canceledTouchOutside = cancel }

        /** "small" or "normal": the size of the wheels' text. */
        fun setStyle(style: String) = apply { this.style = style }
        fun setYear(year: Int) = apply { this.year = year }

        /** Month the wheels open on, 0-based as in [Calendar.MONTH]. */
        fun setMonth(month: Int) = apply { this.month = month }
        fun setOnDateSelected(listener: (Long) -> Unit) = apply { onDateSelected = listener }
        fun build() = MDatePicker(this)
    }

    companion object {
        @JvmStatic
        fun create(context: Context) = Builder(context)
    }

    fun show(): Dialog {
        val context = builder.context
        val calendar = Calendar.getInstance().apply {
            if (builder.year > 0) set(Calendar.YEAR, builder.year)
            if (builder.month >= 0) set(Calendar.MONTH, builder.month)
        }
        // This number is later multiplied by scaledDensity to get a size in pixels.
        val textSize = if (builder.style == "small") 16f else 20f
        fun wheel(min: Int, max: Int, value: Int) = NumberPicker(context).apply {
            minValue = min
            maxValue = max
            // Clamps the seed into the wheel's range, e.g. a year of 2150 shows as 2100.
            this.value = value.coerceIn(min, max)
            // When cyclic, scrolling past the max wraps around to the min.
            wrapSelectorWheel = builder.cyclic
            // NumberPicker.setTextSize exists only from API 29 and takes pixels, so older devices
            // keep the default text size.
            if (android.os.Build.VERSION.SDK_INT >= 29) setTextSize(textSize * resources.displayMetrics.scaledDensity)
        }
        val wheels = LinearLayout(context).apply { gravity = Gravity.CENTER }
        // Years are limited to 1970..2100.
        val year = wheel(1970, 2100, calendar.get(Calendar.YEAR))
        // The month wheel is 1-based (1..12) while Calendar.MONTH is 0-based, hence the +1 here
        // and the -1 when reading back.
        val month = wheel(1, 12, calendar.get(Calendar.MONTH) + 1)
        // The day wheel's max starts at the length of the seed month, e.g. 29 for February 2024.
        val day = wheel(1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH), calendar.get(Calendar.DAY_OF_MONTH))
        val hour = wheel(0, 23, calendar.get(Calendar.HOUR_OF_DAY))
        val minute = wheel(0, 59, calendar.get(Calendar.MINUTE))
        // Whenever year or month changes, this recomputes the day wheel's upper bound from the
        // first day of the chosen month, e.g. 28 for month 2 of 2023. Using day 1 avoids rolling
        // into the next month, and NumberPicker lowers a larger day to the new max.
        val dayMax = NumberPicker.OnValueChangeListener { _, _, _ ->
            day.maxValue = Calendar.getInstance().apply { set(year.value, month.value - 1, 1) }
                .getActualMaximum(Calendar.DAY_OF_MONTH)
        }
        year.setOnValueChangedListener(dayMax)
        month.setOnValueChangedListener(dayMax)
        // Wheels are added in the order year, month, day, hour, minute. The ones not shown are
        // still built but are read only when their flag is on.
        if (builder.showDate) {
            wheels.addView(year)
            wheels.addView(month)
            if (!builder.onlyYearMonth) wheels.addView(day)
        }
        if (builder.showTime) {
            wheels.addView(hour)
            wheels.addView(minute)
        }

        val dialog = Dialog(context)
        // Ensures onDateSelected runs at most once. Confirm answers first, then its dismiss fires
        // the dismiss listener, whose -1 is ignored.
        var answered = false
        fun answer(millis: Long) {
            if (answered) return
            answered = true
            builder.onDateSelected?.invoke(millis)
        }
        val buttons = LinearLayout(context).apply {
            gravity = Gravity.END
            addView(Button(context).apply {
                text = "取消"
                // Cancel only dismisses, and the dismiss listener then answers -1.
                setOnClickListener { dialog.dismiss() }
            })
            addView(Button(context).apply {
                text = "确定"
                setOnClickListener {
                    // Seconds and milliseconds are zeroed so the answer lands on a whole minute.
                    calendar.set(Calendar.SECOND, 0)
                    calendar.set(Calendar.MILLISECOND, 0)
                    if (builder.showDate) {
                        // With only year and month shown, the day is fixed at 1. For example, year
                        // 2024 with wheel month 3 gives 1 March 2024, which is Calendar month 2.
                        calendar.set(year.value, month.value - 1, if (builder.onlyYearMonth) 1 else day.value)
                    }
                    if (builder.showTime) {
                        calendar.set(Calendar.HOUR_OF_DAY, hour.value)
                        calendar.set(Calendar.MINUTE, minute.value)
                    } else {
                        calendar.set(Calendar.HOUR_OF_DAY, 0)
                        calendar.set(Calendar.MINUTE, 0)
                    }
                    // Answers before dismissing, so the -1 from the dismiss listener arrives after
                    // the guard is already set.
                    answer(calendar.timeInMillis)
                    dialog.dismiss()
                }
            })
        }
        dialog.setContentView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            if (builder.title.isNotEmpty()) addView(TextView(context).apply { text = builder.title; gravity = Gravity.CENTER })
            addView(wheels)
            addView(buttons)
        })
        dialog.setCanceledOnTouchOutside(builder.canceledTouchOutside)
        // Covers cancel, back and outside touches, each of which reports -1 unless confirm has
        // already answered.
        dialog.setOnDismissListener { answer(-1L) }
        dialog.show()
        return dialog
    }
}
