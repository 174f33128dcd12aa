/*
 * Adapts FragmentDialogTaskDetailBinding.inflate to the function type that BaseBindingDialog
 * takes, so the task detail dialog can build its view binding.
 */
package todo.hbtyapp.plan.activity.dialog

import android.view.LayoutInflater
import android.view.ViewGroup
import id.FragmentDialogTaskDetailBinding

object DetailBindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> FragmentDialogTaskDetailBinding {
    override fun invoke(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        attachToParent: Boolean
    ): FragmentDialogTaskDetailBinding =
        FragmentDialogTaskDetailBinding.inflate(inflater, parent, attachToParent)
}
