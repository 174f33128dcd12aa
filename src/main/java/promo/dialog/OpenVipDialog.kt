/*
 * Shows a message with confirm and close buttons, built through OpenVipDialogInflater. Confirm
 * plays the save sound, runs confirmAction, then dismisses; close plays the cancel sound and
 * dismisses.
 */
package promo.dialog

import android.os.Bundle
import android.view.View
import id.OpenVipDialogBinding
import todo.hbtyapp.plan.SoundEffects
import todo.hbtyapp.plan.activity.dialog.BaseBindingDialog

/**
    开通vip弹窗
 */
class OpenVipDialog : BaseBindingDialog<OpenVipDialogBinding>(OpenVipDialogInflater){

    var confirmAction: (() -> Unit)? = null
    /**
     * Read once in onViewCreated, so set it before the dialog is shown; later changes do not reach
     * the view, and null shows empty text.
     */
    var message: String? = null

    private fun onCloseClicked(view: View) {
        SoundEffects.playCancel()
        dismiss()
    }

    private fun onConfirmClicked(view: View) {
        SoundEffects.playSave()
        confirmAction?.invoke()
        dismiss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.messageView.text = message
        binding.cancelView.setOnClickListener(::onCloseClicked)
        binding.confirmView.setOnClickListener(::onConfirmClicked)
    }

}
