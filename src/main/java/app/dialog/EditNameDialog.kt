/*
 * Dialog for editing a name. The optional name pre-fills the field, and a counter shows its length
 * out of 10. Confirm passes the trimmed text to refresh and then dismisses. The initial text and
 * all listeners are set up in onViewCreated, after the binding exists.
 */
package app.dialog

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Toast
import id.EditNameDialogBinding
import todo.hbtyapp.plan.SoundEffects
import todo.hbtyapp.plan.activity.dialog.BaseBindingDialog

//编辑名称的弹窗
class EditNameDialog(val name: String? = null, val refresh: ((String) -> Unit)? = null) :
		BaseBindingDialog<EditNameDialogBinding>(EditNameDialogBinding::inflate){
	private fun onCancelClick(view: View) {
		SoundEffects.playCancel()
		dismiss()
	}
	private fun onConfirmClick(view: View) {
		// Whitespace-only input counts as empty. For example, "  " trims to "", so the toast shows
		// and the dialog stays open.
		if (TextUtils.isEmpty(binding.nameEdit.text.toString().trim())) {
			Toast.makeText(requireContext(), "名称不能是空哦~", Toast.LENGTH_SHORT).show()
			return
		}
		SoundEffects.playClick()
		refresh?.invoke(binding.nameEdit.text.toString().trim())
		dismiss()
	}
	
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		if (name != null){
			binding.nameEdit.setText(name)
			binding.countText.text = "${name.length}/10"
		}
		
		// The watcher is added after setText, so the pre-fill does not trigger it. That is why the
		// counter for the pre-filled name is set just above.
		binding.nameEdit.addTextChangedListener(object : TextWatcher{
			override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
			}
			override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
			}
			
			override fun afterTextChanged(s: Editable?) {
				binding.countText.text = "${binding.nameEdit.text.toString().length}/10"
			}
		})
		binding.cancelButton.setOnClickListener(::onCancelClick)
		binding.confirmButton.setOnClickListener(::onConfirmClick)
	}
}
