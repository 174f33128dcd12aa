/*
 * Promotional dialog built on BaseBindingDialog, which receives the binding's inflate function and
 * supplies binding. Close plays the cancel sound and dismisses; confirm plays the save sound, runs
 * confirmCallback, then dismisses.
 */
package promo.dialog

import android.os.Bundle
import android.view.View
import id.DialogYjVipBinding
import todo.hbtyapp.plan.SoundEffects
import todo.hbtyapp.plan.activity.dialog.BaseBindingDialog

class VipDialogFragment : BaseBindingDialog<DialogYjVipBinding>(
    DialogYjVipBinding::inflate
) {

    var confirmCallback: (() -> Unit)? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.closeButton.setOnClickListener {
            SoundEffects.playCancel()
            dismiss()
        }

        binding.confirmButton.setOnClickListener {
            SoundEffects.playSave()
            confirmCallback?.invoke()
            dismiss()
        }
    }
}
