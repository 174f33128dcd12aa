/*
 * Shows a prompt with content text and three buttons: confirm, cancel and an extra button that can
 * be hidden. Each button plays a sound, runs its own optional action and dismisses the dialog. The
 * fields are read once in onViewCreated, so set them before the dialog is shown.
 */
package app.dialog2

import android.os.Bundle
import android.util.Log
import android.view.View
import id.DialogTomatoPromptBinding
import todo.hbtyapp.plan.SoundEffects
import todo.hbtyapp.plan.activity.dialog.BaseBindingDialog

class TomatoPromptDialog :
    BaseBindingDialog<DialogTomatoPromptBinding>(DialogTomatoPromptBinding::inflate) {
    var confirmAction: (() -> Unit)? = null
    var cancelAction: (() -> Unit)? = null
    var extraAction: (() -> Unit)? = null
    var content: String = ""
    /**
     * Only the exact string "GONE" hides the extra button. Any other value, including "gone" in
     * lower case, leaves it visible.
     */
    var visibility: String = "VISIBLE"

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

    /**
     * The extra action runs before dismiss, so it runs while the dialog is still shown.
     */
    private fun onExtraClick(view: View) {
        SoundEffects.playSave()
        extraAction?.invoke()
        dismiss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.e("被创建了", "被创建了")

        if (visibility == "GONE")
            binding.extraButton.visibility = View.GONE
        else
            binding.extraButton.visibility = View.VISIBLE

        binding.confirmButton.setOnClickListener { onConfirmClick(it) }
        binding.cancelButton.setOnClickListener { onCancelClick(it) }
        binding.extraButton.setOnClickListener { onExtraClick(it) }
        binding.contentText.setText(content)
    }

}
