package todo.hbtyapp.plan.activity.dialog

import android.view.LayoutInflater
import android.view.ViewGroup
import id.FragmentDialogTaskDetailBinding

/**
 * Passed to the base dialog so it can inflate this binding. The arguments are forwarded unchanged.
 */
object DetailBindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> FragmentDialogTaskDetailBinding {
    override fun invoke(
        p1: LayoutInflater,
        p2: ViewGroup?,
        p3: Boolean
    ): FragmentDialogTaskDetailBinding =
        FragmentDialogTaskDetailBinding.inflate(p1, p2, p3)
}
