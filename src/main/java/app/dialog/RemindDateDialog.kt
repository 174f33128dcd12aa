/*
 * Asks a two-button question and forwards the answer to callbacks set by the caller. The tvOk
 * button runs onSecondary without a sound, while tvCancel plays the save sound and runs onConfirm.
 * Both then dismiss allowing state loss, and if a callback is null its button only closes the
 * dialog.
 */
package app.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import id.DialogRemindDateBinding
import todo.hbtyapp.plan.SoundEffects
import todo.hbtyapp.plan.activity.dialog.BaseBindingDialog

class RemindDateDialog :
    BaseBindingDialog<DialogRemindDateBinding>(RemindDateBindingInflater) {
    /**
     * Set both before showing; they are plain fields and are not restored after recreation.
     */
    var onConfirm: (() -> Unit)? = null
    var onSecondary:(() -> Unit)? = null


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.tvOk.setOnClickListener { onConfirmClick() }
        binding.tvCancel.setOnClickListener { onCancelClick() }
    }

    private fun onConfirmClick() {
        this.onSecondary?.invoke()
        this.dismissAllowingStateLoss()
    }

    private fun onCancelClick() {
        SoundEffects.playSave()
        onConfirm?.invoke()
        this.dismissAllowingStateLoss()
    }

    private object RemindDateBindingInflater : (LayoutInflater, ViewGroup?, Boolean) -> DialogRemindDateBinding {
        override fun invoke(input: LayoutInflater, vg: ViewGroup?, attach: Boolean): DialogRemindDateBinding {
            return DialogRemindDateBinding.inflate(input, vg, attach)
        }
    }
}
