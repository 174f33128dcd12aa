/*
 * Shows a confirm-or-close dialog whose binding comes from FavourableCommentDialogInflater. Both
 * buttons play a sound and dismiss the dialog, and only confirm runs confirmAction, which happens
 * before the dismiss.
 */
package promo.dialog

import android.os.Bundle
import android.view.View
import id.FavourableCommentDialogBinding
import todo.hbtyapp.plan.SoundEffects
import todo.hbtyapp.plan.activity.dialog.BaseBindingDialog

/**
    好评说弹窗
 */
class FavourableCommentDialog : BaseBindingDialog<FavourableCommentDialogBinding>(FavourableCommentDialogInflater) {

    /**
     * Optional; if left null, confirm just plays the save sound and closes.
     */
    var confirmAction: (() -> Unit)? = null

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
        binding.cancelView.setOnClickListener(::onCloseClicked)
        binding.confirmView.setOnClickListener(::onConfirmClicked)
    }

}
