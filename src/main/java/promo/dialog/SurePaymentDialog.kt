/*
 * Payment confirmation dialog with two buttons, each playing a sound, running its optional
 * callback and then dismissing. Callbacks run before the dismiss, and a null callback leaves only
 * the sound and the close.
 */
package promo.dialog

import android.os.Bundle
import android.view.View
import id.SurePaymentDialogBinding
import todo.hbtyapp.plan.SoundEffects
import todo.hbtyapp.plan.activity.dialog.BaseBindingDialog

//确认支付弹窗
class SurePaymentDialog :  BaseBindingDialog<SurePaymentDialogBinding>(SurePaymentDialogInflater){

    var confirmAction: (() -> Unit)? = null

    var cancelAction: (() -> Unit)? = null

    private fun onConfirmClicked(view :View) {
        SoundEffects.playCancel()
        confirmAction?.invoke()
        dismiss()
    }

    private fun onCancelClicked(view: View) {
        SoundEffects.playSave()
        cancelAction?.invoke()
        dismiss()
    }


    /**
     * Listeners are attached here because the binding exists only once the view has been created.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.confirmView.setOnClickListener(::onConfirmClicked)
        binding.cancelView.setOnClickListener(::onCancelClicked)
    }

}
