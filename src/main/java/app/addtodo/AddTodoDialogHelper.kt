/*
 * Shows the add-plan dialog as a full-size view inside a given container, or shows an upgrade
 * dialog to non-VIP users who have reached the plan limit. This singleton holds the most recently
 * shown add dialog through a weak reference, and the two dismissal methods read it. The database
 * count runs on the IO dispatcher, and all view and fragment work switches back to the main
 * dispatcher.
 */
package app.addtodo

import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.config.SdkConfig
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import promo.dialog.OpenVipDialog
import todo.hbtyapp.plan.AppHolder
import todo.hbtyapp.plan.activity.VipDetailActivity
import todo.hbtyapp.plan.activity.todolist.Measurer
import todo.hbtyapp.plan.database.TodolistDatabase
import todo.hbtyapp.plan.dialog.addtodo.TodoAddDialog

object AddTodoDialogHelper {
    private var pendingDialog: WeakReference<TodoAddDialog>? = null

    /**
     * Returns false when nothing is pending or the dialog has already been collected. Otherwise it
     * clears the reference first, so a second call returns false, and then returns the result of
     * dismissWithDelay.
     */
    fun dismissPendingDialog(activity: AppCompatActivity): Boolean {
        val ref = pendingDialog
        val dialog = ref?.get() ?: return false
        pendingDialog = null
        return dialog.dismissWithDelay(-1000)
    }

    /**
     * Unlike dismissPendingDialog, this leaves the stored reference untouched.
     */
    fun closePendingDialog() {
        if (pendingDialog != null) {
            val dialog = pendingDialog!!.get()
            dialog?.dismiss()
        }
    }

    fun show(activity: AppCompatActivity, container: ViewGroup, mode: Int, time: Long, flag: Int, requester: ActivityResultLauncher<Array<String>>? = null) {
        if (AppHolder.isVip) {
            val dialog = TodoAddDialog(
                activity = activity,
                mode = mode,
                time = time,
                flag = flag,
                requester = requester
            )

            Measurer(activity, activity.lifecycle,dialog::onKeyboardChanged)

            // The dialog is held only weakly, so the helper does not keep the view alive once
            // nothing else references it.
            pendingDialog = WeakReference(dialog)
            container.addView(dialog, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        } else {
            // Non-members may only add a limited number of plans
            activity.lifecycleScope.launch(Dispatchers.IO) {
                val tries = TodolistDatabase.getAllTodoBeansSize()
                // This is the same as tries >= maxTries, and maxTries must be non-null here. With
                // maxTries of 5, four stored plans still open the add dialog, but five show the
                // upgrade prompt.
                if (tries > SdkConfig.instance.maxTries!! - 1) {
                    withContext(Dispatchers.Main) {
                        val dialog = OpenVipDialog()
                        dialog.message = "非会员最多添加${SdkConfig.instance.maxTries}条计划,请开通会员。"
                        dialog.confirmAction = { VipDetailActivity.LAUNCHER.launch(activity) }
                        dialog.show(activity.supportFragmentManager, null)
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        val dialog = TodoAddDialog(
                            activity = activity,
                            mode = mode,
                            time = time,
                            flag = flag,
                            requester = requester
                        )

                        Measurer(activity, activity.lifecycle,dialog::onKeyboardChanged)

                        pendingDialog = WeakReference(dialog)
                        container.addView(dialog, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    }
                }
            }
        }
    }
}
