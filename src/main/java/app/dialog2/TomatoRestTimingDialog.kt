/*
 * Runs a rest countdown inside a dialog. onViewCreated starts a CountDownTimer over duration that
 * writes the time label each second, and when it finishes it notifies the TimeUpListener and
 * dismisses. Confirm stops the timer before running its action. onDestroyView stops it however the
 * dialog closes, so no tick writes to a destroyed binding. Set duration, count, the actions and
 * the listener before the view is created.
 */
package app.dialog2

import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import id.DialogTomatoRestTimingBinding
import todo.hbtyapp.plan.SoundEffects
import todo.hbtyapp.plan.activity.dialog.BaseBindingDialog

class TomatoRestTimingDialog :
    BaseBindingDialog<DialogTomatoRestTimingBinding>(DialogTomatoRestTimingBinding::inflate) {
    var duration: Long = 5 * 60 * 1000L // 5分钟
    var countDownTimer: CountDownTimer? = null
    var confirmAction: (() -> Unit)? = null
    var cancelAction: (() -> Unit)? = null
    var count = 1
    /**
     * This listener must be set before the countdown ends, because onFinish calls it through !!.
     */
    private var timeUpListener: TimeUpListener? = null
    // 定义一个接口
    interface TimeUpListener {
        fun onTimeUp()
    }

    fun setTimeUpListener(timeUpListener: TimeUpListener?) {
        this.timeUpListener = timeUpListener
    }

    private fun onConfirmClick(view: View) {
        SoundEffects.playCancel()
        cancelTimer()
        confirmAction?.invoke()
        dismiss()
    }

    private fun onCancelClick(view: View) {
        SoundEffects.playSave()
        cancelAction?.invoke()
        dismiss()
    }

    /**
     * The field is nulled after cancelling, so a second call, for example from confirm and then
     * onDestroyView, does nothing.
     */
    fun cancelTimer() {
        countDownTimer?.cancel()
        countDownTimer = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.confirmButton.setOnClickListener { onConfirmClick(it) }
        binding.cancelButton.setOnClickListener { onCancelClick(it) }
        binding.countText.setText("×$count")
        // 初始化并启动CountDownTimer
        countDownTimer = object : CountDownTimer(duration, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // The remaining time is truncated to whole seconds and split into minutes and
                // seconds. For example, 125400 ms gives 125 s, shown as 02:05. Minutes wrap at 60.
                val totalSeconds = (millisUntilFinished / 1000).toInt()
                val seconds = totalSeconds % 60
                val minutes = totalSeconds / 60 % 60
                binding.timeText.text = String.format("%02d:%02d", minutes, seconds)
            }

            override fun onFinish() {
                binding.timeText.text = "00:00"
                timeUpListener!!.onTimeUp()
                dismiss()
            }
        }.start()
    }

    /**
     * However the dialog closes, its countdown stops with its view.
     */
    override fun onDestroyView() {
        cancelTimer()
        super.onDestroyView()
    }


}
