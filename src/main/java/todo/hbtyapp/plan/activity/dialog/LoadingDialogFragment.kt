/*
 * Shows a full-screen, non-cancelable loading dialog whose layout comes from LoadingDialogBinding
 * and whose image shows the app logo loaded by Glide. onCreateDialog supplies a LoadingDialog that
 * ignores the back key. onCreateView fills binding and onViewCreated then loads the image, so the
 * lateinit binding is set before it is read. show adds the fragment with commitAllowingStateLoss
 * after trying to set two DialogFragment fields by reflection, and falls back to the default show
 * only for reflection errors.
 */
package todo.hbtyapp.plan.activity.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import util.dpToPx
import id.LoadingDialogBinding
import com.bumptech.glide.Glide
import todo.hbtyapp.plan.R

class LoadingDialogFragment : DialogFragment() {

    /**
     * lateinit, so reading it before onCreateView throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: LoadingDialogBinding


    /**
     * Create binding
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = LoadingDialogBinding.inflate(inflater, container, false)
        return binding.root
    }


    /**
     * 阻止点击外部消失
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The LoadingDialog style supplies the look, and its empty onBackPressed keeps the back
        // key from closing it.
        val dialog = LoadingDialog(requireContext())
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        dialog.window?.run {
            decorView.setPadding(0, 0, 0, 0)
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT
            attributes.height = WindowManager.LayoutParams.MATCH_PARENT
        }

        return dialog
    }

    override fun show(manager: FragmentManager, tag: String?) {
        try {
            try {
                // Sets mDismissed to false and mShownByMe to true by reflection before adding. If either
                // field is absent, the rest of this block is skipped and the add still runs.
                val dismissed = DialogFragment::class.java.getField("mDismissed")
                dismissed.isAccessible = true
                dismissed.set(this, false)

                val shownByMe = DialogFragment::class.java.getField("mShownByMe")
                shownByMe.isAccessible = true
                shownByMe.set(this, true)
            } catch (ignored: NoSuchFieldException) {
            }
            val ft = manager.beginTransaction()
            // Unlike BaseBindingDialog.show, the caller's tag is kept.
            ft.add(this, tag)
            ft.commitAllowingStateLoss()
        } catch (e: Exception) {
            // Only reflection errors fall back to super.show, and any other exception is rethrown.
            // An IllegalStateException from the fallback is ignored.
            if (e is SecurityException || e is IllegalArgumentException || e is IllegalAccessException) {
            } else throw e
            try {
                // The default show commits without allowing state loss, so it can throw
                // IllegalStateException once state is saved, and that case is caught here.
                super.show(manager, tag)
            } catch (ignored: IllegalStateException) {
            }
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Glide.with(this) ties the request to this fragment's lifecycle, and override decodes the
        // bitmap at 48.dpToPx() instead of the logo's full size.
        Glide.with(this).asBitmap().load(R.mipmap.logo).override(48.dpToPx())
            .into(binding.image)
    }


    class LoadingDialog(context: Context) :
        Dialog(context, R.style.LoadingDialog) {
        /**
         * The empty body means the back key never dismisses this dialog.
         */
        override fun onBackPressed() {}
    }

}
