/*
 * Shows a dialog with a message, a "×count" label and two buttons. The caller sets message, count
 * and the two actions before the view is created, because onViewCreated copies them into the views
 * only once. Each button plays a sound, runs its optional action and then dismisses the dialog.
 */
package app.dialog2

import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import id.DialogEndRestTimingBinding
import todo.hbtyapp.plan.SoundEffects
import todo.hbtyapp.plan.activity.dialog.BaseBindingDialog

class EndRestTimingDialog :
    BaseBindingDialog<DialogEndRestTimingBinding>(DialogEndRestTimingBinding::inflate) {
    var duration: Long = 5 * 60 * 1000L // 5分钟
    var countDownTimer: CountDownTimer? = null
    var confirmAction: (() -> Unit)? = null
    var message: String = ""
    var cancelAction: (() -> Unit)? = null
    var count = 1

    private fun onConfirmClick(view: View) {
        SoundEffects.playCancel()
        confirmAction?.invoke()
        dismiss()
    }

    private fun onCancelClick(view: View) {
        SoundEffects.playSave()
        cancelAction?.invoke()
        dismiss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.confirmButton.setOnClickListener { onConfirmClick(it) }
        binding.cancelButton.setOnClickListener { onCancelClick(it) }
        // The count is prefixed with a multiplication sign, so a count of 3 shows as ×3.
        binding.countText.setText("×$count")
        binding.messageText.setText(message)
    }
}
