/*
 * Lets the user pick an hour and minute on two scroll wheels and returns the resulting time in
 * milliseconds. A Calendar built at construction holds the working value. onViewCreated copies its
 * hour and minute onto the wheels, and each wheel writes its value back into the calendar once it
 * stops scrolling. Confirm converts the calendar through TimeHelper.getMillis and hands the result
 * to onTimeSelected, while cancel closes without calling back.
 */
package promo.dialog

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.shawnlin.numberpicker.NumberPicker
import id.DialogTimePickerBinding
import java.util.Calendar
import todo.hbtyapp.plan.R
import todo.hbtyapp.plan.SoundEffects
import todo.hbtyapp.plan.tmp.TimeHelper
import util.DimenUtils

/**
 * JvmOverloads also emits a no-argument constructor, which defaults the start time to
 * TimeHelper.getMillis of the current moment.
 */
class TimePickerDialogFragment @JvmOverloads constructor(
    private val timeMilliseconds: Long = TimeHelper.getMillis(Calendar.getInstance())
) : DialogFragment() {

    var onTimeSelected: ((Long) -> Unit)? = null

    /**
     * Only HOUR_OF_DAY and MINUTE are changed later, so the date, seconds and milliseconds of the
     * starting value carry over into the result.
     */
    private val mCalendar: Calendar = Calendar.getInstance().apply {
        timeInMillis = timeMilliseconds + TimeHelper.getOffset(this)
    }

    private lateinit var binding: DialogTimePickerBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DialogTimePickerBinding.inflate(inflater, container, false)

        // Format %02d pads single digits, so hour 7 shows as 07. With wrapping off, the wheel
        // stops at 0 and 23 instead of rolling over, and the negative item spacing pulls
        // neighbouring rows closer together.
        binding.hourPicker.apply {
            setFormatter("%02d")
            textSize = DimenUtils.dpToPx(20f)
            selectedTextSize = DimenUtils.dpToPx(30f)
            setTextColor(Color.parseColor("#C7C7C7"))
            setSelectedTextColor(Color.parseColor("#010101"))
            maxValue = 23
            minValue = 0
            isFadingEdgeEnabled = false
            setWrapSelectorWheel(false)
            setItemSpacing(-DimenUtils.dpToPxInt(10))
            setDividerColor(Color.TRANSPARENT)
        }

        binding.minutePicker.apply {
            setFormatter("%02d")
            textSize = DimenUtils.dpToPx(20f)
            selectedTextSize = DimenUtils.dpToPx(30f)
            setTextColor(Color.parseColor("#C7C7C7"))
            setSelectedTextColor(Color.parseColor("#010101"))
            maxValue = 59
            minValue = 0
            isFadingEdgeEnabled = false
            setWrapSelectorWheel(false)
            setItemSpacing(-DimenUtils.dpToPxInt(10))
            setDividerColor(Color.TRANSPARENT)
        }

        return binding.root
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireContext(), R.style.TimePickerDialog)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        dialog.window?.apply {
            decorView.setPadding(0, 0, 0, 0)
            attributes.width = DimenUtils.dpToPxInt(286)
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Runs after onCreateView has set both ranges, so calendar hours 0 to 23 and minutes 0 to
        // 59 always fit within the wheels.
        binding.hourPicker.value = mCalendar[Calendar.HOUR_OF_DAY]
        binding.minutePicker.value = mCalendar[Calendar.MINUTE]

        // Scroll state 0 is idle: take the value once the wheel has stopped.
        binding.hourPicker.setOnScrollListener { picker, scrollState ->
            if (scrollState == NumberPicker.OnScrollListener.SCROLL_STATE_IDLE) {
                mCalendar.set(Calendar.HOUR_OF_DAY, picker.value)
            }
        }

        binding.minutePicker.setOnScrollListener { picker, scrollState ->
            if (scrollState == NumberPicker.OnScrollListener.SCROLL_STATE_IDLE) {
                mCalendar.set(Calendar.MINUTE, picker.value)
            }
        }

        binding.cancelButton.setOnClickListener {
            SoundEffects.playCancel()
            dismiss()
        }

        binding.confirmButton.setOnClickListener {
            SoundEffects.playSave()
            // Dismiss comes after the callback, so the receiver gets the time while the fragment
            // is still attached.
            onTimeSelected?.invoke(TimeHelper.getMillis(mCalendar))
            dismiss()
        }
    }
}
