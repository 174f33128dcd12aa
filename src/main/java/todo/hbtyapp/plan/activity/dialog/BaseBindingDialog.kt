/*
 * Provides a full-screen DialogFragment base whose content comes from a ViewBinding inflate
 * function that the subclass passes in. onCreateView inflates and stores the binding and
 * onDestroyView clears it, so binding can only be read between those two calls. onCreateDialog
 * builds the styled Dialog, and the back key reaches the default handling only when
 * isBackPressAvailable is true. show removes and re-adds this fragment in one transaction
 * committed with state loss allowed.
 */
package todo.hbtyapp.plan.activity.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.viewbinding.ViewBinding
import todo.hbtyapp.plan.R

abstract class BaseBindingDialog<VB : ViewBinding>(
    private val bind: (layoutInflater: LayoutInflater, container: ViewGroup?, attachToParent: Boolean) -> VB,
    private val isBackPressAvailable: Boolean = true,
    var dialogStyle: Int = R.style.Dialog
) : DialogFragment() {

    private var _binding: VB? = null

    /**
     * Throws if read before onCreateView has run, or after _binding is set back to null in onDestroyView.
     */
    val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToParent is false because the returned root is handed back to DialogFragment,
        // which places it in the dialog itself.
        _binding = bind(inflater,container, false)
        return _binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing after super drops the view references while the fragment instance may outlive
        // its view.
        _binding = null
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = object : Dialog(requireContext(), dialogStyle) {
            override fun onBackPressed() {
                // When isBackPressAvailable is false the back key is swallowed here and never
                // reaches the default Dialog handling.
                if (isBackPressAvailable) {
                    super.onBackPressed()
                }
            }
        }
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        dialog.window?.run {
            decorView.setPadding(0,0,0,0)
            // Width and height both MATCH_PARENT with zero decor padding, so the window covers the
            // screen and the layout root decides what is visible.
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT
            attributes.height = WindowManager.LayoutParams.MATCH_PARENT
        }

        return dialog
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // Any Throwable here is swallowed. The tag argument is not used, since the fragment is
        // added with a null tag.
        try {
            val ft = manager.beginTransaction()
            // Removing before adding in the same transaction keeps a fragment already held by the
            // manager from being added a second time.
            ft.remove(this)
            ft.add(this, null)
            // commitAllowingStateLoss does not throw when the host has already saved its state,
            // where commit would.
            ft.commitAllowingStateLoss()
        } catch (e: Throwable) {

        }

    }

}
