/*
 * Dialog that shows the caller's text. Its positive button runs onPositive, and its close button
 * only dismisses.
 */
package app.dialog

import android.os.Bundle
import android.view.View
import id.DialogEndAbsorbedBinding
import todo.hbtyapp.plan.SoundEffects
import todo.hbtyapp.plan.activity.dialog.BaseBindingDialog

class TextDialog : BaseBindingDialog<DialogEndAbsorbedBinding>(DialogEndAbsorbedBinding::inflate) {
	/**
	 * This is copied into contentText once, in onViewCreated. It must be set before the view is
	 * created, and later changes are not shown.
	 */
	var text: String = ""
	var onPositive: (() -> Unit)? = null
	var onNegative: (() -> Unit)? = null
	
	private fun onPositiveClick(view: View) {
		SoundEffects.playCancel()
		onPositive?.invoke()
		dismiss()
	}
	
	private fun onCloseClick(view: View) {
		SoundEffects.playClick()
		dismiss()
	}
	
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		binding.positiveButton.setOnClickListener(::onPositiveClick)
		binding.closeButton.setOnClickListener(::onCloseClick)
		binding.contentText.text = text
	}
}
