/*
 * Logout confirmation dialog. Cancel plays the cancel sound and only dismisses. Confirm plays the
 * click sound and runs the caller's onPositive.
 */
package app.dialog

import android.os.Bundle
import android.view.View
import id.LogOutDialogBinding
import todo.hbtyapp.plan.SoundEffects
import todo.hbtyapp.plan.activity.dialog.BaseBindingDialog

//退出登录的弹窗
class LogOutDialog : BaseBindingDialog<LogOutDialogBinding>(LogOutDialogBinding::inflate){
	/**
	 * This is read only when the confirm button is clicked, so a caller may assign it after
	 * showing the dialog.
	 */
	var onPositive: (() -> Unit)? = null
	private fun onCancelClick(view: View) {
		SoundEffects.playCancel()
		dismiss()
	}
	
	/**
	 * Wired to confirmButton; onPositive runs before dismiss(), and a null callback is skipped.
	 */
	private fun onPositiveClick(view: View) {
		SoundEffects.playClick()
		onPositive?.invoke()
		dismiss()
	}
	
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		binding.cancelButton.setOnClickListener(::onCancelClick)
		binding.confirmButton.setOnClickListener(::onPositiveClick)
	}
	
}
