/*
 * Shows a two-button dialog whose body comes from content and whose button labels can be replaced.
 * The fields must be set before the view is created, since onViewCreated reads them once. Either
 * button plays a sound, runs its optional action and dismisses the dialog.
 */
package app.dialog2

import android.os.Bundle
import android.view.View
import util.StringUtils
import id.DialogTomatoIsSaveBinding
import todo.hbtyapp.plan.SoundEffects
import todo.hbtyapp.plan.activity.dialog.BaseBindingDialog

class TomatoIsSaveDialog :
    BaseBindingDialog<DialogTomatoIsSaveBinding>(DialogTomatoIsSaveBinding::inflate) {
    var confirmAction: (() -> Unit)? = null
    var cancelAction: (() -> Unit)? = null
    var title: String = ""
    var buttonText: String = ""
    var content: String = ""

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
        // A non-empty title replaces the cancel button's label. When title is empty, the layout's
        // own label stays.
        if (StringUtils.isNotEmpty(title))
            binding.cancelButton.setText(title)
        // In the same way, a non-empty buttonText relabels the confirm button.
        if (StringUtils.isNotEmpty(buttonText))
            binding.confirmButton.setText(buttonText)
        binding.confirmButton.setOnClickListener { onConfirmClick(it) }
        binding.cancelButton.setOnClickListener { onCancelClick(it) }
        binding.contentText.setText(content)
    }

}
