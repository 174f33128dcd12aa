package app.dialog

import android.os.Bundle
import android.view.View
import id.ToastDialogBinding
import todo.hbtyapp.plan.SoundEffects
import todo.hbtyapp.plan.activity.dialog.BaseBindingDialog

//确定 的弹窗
class TwoButtonDialog : BaseBindingDialog<ToastDialogBinding>(ToastDialogBinding::inflate) {
	var message: String? = null
	var onPositive: (() -> Unit)? = null
	var onNegative: (() -> Unit)? = null
	
	private fun onPositiveClick(view: View) {
		SoundEffects.playClick()
		// onPositive runs before dismiss() is called; a null callback is skipped.
		onPositive?.invoke()
		dismiss()
	}
	
	private fun onNegativeClick(view: View) {
		SoundEffects.playClick()
		// With no onNegative set, the click still plays the sound and calls dismiss().
		onNegative?.invoke()
		dismiss()
	}
	
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		binding.positiveButton.setOnClickListener(::onPositiveClick)
		binding.negativeButton.setOnClickListener(::onNegativeClick)
	}
}
