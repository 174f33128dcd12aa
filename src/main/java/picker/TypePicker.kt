package picker

import android.app.Dialog
import android.os.Bundle
import android.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.addtodo.TodoUiHelper

/** Chooses a todo's type (its quadrant); closes on the choice. */
class TypePicker : DialogFragment() {
    private var type = 0
    private var onTypeSelected: ((Int) -> Unit)? = null

    fun setType(type: Int) {
        this.type = type
    }

    fun setOnTypeSelected(listener: (Int) -> Unit) {
        onTypeSelected = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext()).setTitle("类型").setSingleChoiceItems(TodoUiHelper.TYPE_NAMES, type) { _, which ->
            onTypeSelected?.invoke(which)
            // The dialog closes right after it reports, so one tap both picks and dismisses.
            dismiss()
        }.create()
}
