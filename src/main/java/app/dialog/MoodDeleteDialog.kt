/*
 * Two-button confirmation dialog. Each button plays the click sound, runs its optional callback,
 * then dismisses. The callbacks are read at click time, so callers may assign them after
 * construction.
 */
package app.dialog

import android.os.Bundle
import android.view.View
import id.MoodDeleteDialogBinding
import todo.hbtyapp.plan.SoundEffects
import todo.hbtyapp.plan.activity.dialog.BaseBindingDialog

//心情的弹窗
class MoodDeleteDialog : BaseBindingDialog<MoodDeleteDialogBinding>(MoodDeleteDialogBinding::inflate) {
	var message: String? = null
	var onPositive: (() -> Unit)? = null
	var onNegative: (() -> Unit)? = null
	
	/**
	 * onPositive runs before dismiss(); a null callback is skipped.
	 */
	private fun onPositiveClick(view: View) {
		SoundEffects.playClick()
		onPositive?.invoke()
		dismiss()
	}
	
	/**
	 * This follows the same order as the positive path: callback first, then dismiss. A null
	 * onNegative just closes the dialog.
	 */
	private fun onNegativeClick(view: View) {
		SoundEffects.playClick()
		onNegative?.invoke()
		dismiss()
	}
	
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		binding.positiveButton.setOnClickListener(::onPositiveClick)
		binding.negativeButton.setOnClickListener(::onNegativeClick)
	}
}
