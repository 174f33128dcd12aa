package app.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import id.DialogTipsRepeatBinding
import todo.hbtyapp.plan.CalendarFactory
import todo.hbtyapp.plan.R
import todo.hbtyapp.plan.SoundEffects
import todo.hbtyapp.plan.activity.dialog.BaseBindingDialog

class RepeatDialog :
    BaseBindingDialog<DialogTipsRepeatBinding>(RepeatBindingInflater) {
    /**
     * Read once in onViewCreated, so it must be set before the dialog is shown; changing it
     * afterwards does not relabel the rows.
     */
    var deleteMode = false
    var onRepeatAll: (() -> Unit)? = null
    var onDateSelected: ((Long) -> Unit)? = null
    var onSkip: (() -> Unit)? = null

    /**
     * Starts true, so the all-items row is checked on open; it lives only in this instance and is
     * not saved.
     */
    private var applyToAll = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (deleteMode) {
            binding.tvRepeatAll.text = "删除所有重复待办"
            binding.tvRepeatThis.text = "删除此待办和所有将来的待办"
        } else {
            binding.tvRepeatAll.text = "更改所有重复待办"
            binding.tvRepeatThis.text = "更改此待办和所有将来的待办"
        }
        if (applyToAll) {
            binding.tvRepeatAll.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_repeat_check, 0)
        } else {
            binding.tvRepeatThis.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_repeat_check, 0)
        }
        binding.tvRepeatAll.setOnClickListener { onApplyToAllClick() }
        binding.tvRepeatThis.setOnClickListener { onApplyToThisClick() }
        binding.okBtn.setOnClickListener { onConfirmClick() }
        binding.cancelBtn.setOnClickListener { onSkipClick() }
    }

    private fun onApplyToAllClick() {
        // Clearing the other row first keeps exactly one check icon visible.
        binding.tvRepeatThis.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        binding.tvRepeatAll.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_repeat_check, 0)
        applyToAll = true
    }

    private fun onApplyToThisClick() {
        binding.tvRepeatAll.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        binding.tvRepeatThis.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_repeat_check, 0)
        applyToAll = false
    }


    private fun onConfirmClick() {
        SoundEffects.playSave()
        if (applyToAll) {
            onRepeatAll?.invoke()
        } else {
            // Example: with the this-and-later row checked, OK passes the Long returned by
            // CalendarFactory.currentTime() to onDateSelected and does not call onRepeatAll.
            onDateSelected?.invoke(CalendarFactory.currentTime())
        }
        this.dismissAllowingStateLoss()
    }

    private fun onSkipClick() {
        onSkip?.invoke()
        this.dismissAllowingStateLoss()
    }

    private object RepeatBindingInflater : (LayoutInflater, ViewGroup?, Boolean) -> DialogTipsRepeatBinding {
        override fun invoke(input: LayoutInflater, vg: ViewGroup?, attach: Boolean): DialogTipsRepeatBinding {
           return DialogTipsRepeatBinding.inflate(input, vg, attach)
        }
    }
}
