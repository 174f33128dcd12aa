/*
 * Shows a fixed-width yes/no dialog whose text comes from message and which reports the user's
 * choice through two optional callbacks. The caller sets message and the callbacks before the
 * fragment is shown. onCreateDialog builds a dialog that ignores back presses and outside touches,
 * onCreateView inflates the layout, and onViewCreated fills in the text and wires both buttons.
 * Each button plays a sound, runs its callback and then dismisses.
 */
package promo.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import id.DialogConfirmBinding
import todo.hbtyapp.plan.R
import todo.hbtyapp.plan.SoundEffects
import util.DimenUtils

class ConfirmDialogFragment : DialogFragment() {

    /**
     * Must be assigned before onViewCreated runs, because reading an unset lateinit property
     * throws.
     */
    lateinit var message: String
    var confirmCallback: (() -> Unit)? = null
    var cancelCallback: (() -> Unit)? = null

    /**
     * Overriding onBackPressed without calling super swallows the back key, so the two buttons are
     * the only way to close the dialog.
     */
    class MessageDialog(context: Context) : Dialog(context, R.style.SingleMessageDialog) {
        @Deprecated("Deprecated in Java")
        override fun onBackPressed() {
            // Disable.
        }
    }

    private lateinit var binding: DialogConfirmBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DialogConfirmBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = MessageDialog(this.requireContext())
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        dialog.window?.apply {
            decorView.setPadding(0, 0, 0, 0)
            attributes.width = DimenUtils.dpToPxInt(286)
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.messageView.text = message

        binding.confirmButton.setOnClickListener {
            SoundEffects.playSave()
            confirmCallback?.invoke()
            dismiss()
        }

        binding.cancelButton.setOnClickListener {
            SoundEffects.playCancel()
            cancelCallback?.invoke()
            dismiss()
        }
    }
}
