/*
 * Shows a confirmation prompt before a category is deleted. The message names the category in
 * colored text and says its events become uncategorized. Cancel plays the cancel sound and closes;
 * OK plays the save sound, passes the bean to refresh and closes, so the deletion itself is up to
 * whoever supplies refresh.
 */
package app.dialog

import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import id.DialogDeleteClassBinding
import todo.hbtyapp.plan.SoundEffects
import todo.hbtyapp.plan.activity.dialog.BaseBindingDialog
import todo.hbtyapp.plan.database.bean.TodoCatBean

/**
 * Both parameters default to null, so Kotlin also generates a no-argument constructor, and an
 * instance built that way has neither a bean nor a callback.
 */
class DeleteClassDialog (
    val bean: TodoCatBean? = null,
    val refresh:((TodoCatBean) -> Unit)? = null
) : BaseBindingDialog<DialogDeleteClassBinding>(DeleteClassBindingInflater) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // the category name is escaped so it is shown as plain text inside the HTML
        val html = "删除<font color='#E2040B'>“${bean?.name?.let { TextUtils.htmlEncode(it) }}”</font>分类后，该分类下所有事件将变更为无分类。确认删除吗？"
        binding.tipTv.text =  Html.fromHtml(html)
        binding.cancelBtn.setOnClickListener { onCancelClick() }
        binding.okBtn.setOnClickListener { onDeleteClick() }
    }

    private fun onCancelClick() {
        SoundEffects.playCancel()
        this.dismissAllowingStateLoss()
    }

    private fun onDeleteClick() {
        SoundEffects.playSave()
        // The safe call skips its argument when refresh is null, so bean!! is only evaluated, and
        // can only throw, when a callback was given without a bean.
        refresh?.invoke(bean!!)
        this.dismissAllowingStateLoss()
    }

    private object DeleteClassBindingInflater : (LayoutInflater, ViewGroup?, Boolean) -> DialogDeleteClassBinding {
        override fun invoke(input: LayoutInflater, vg: ViewGroup?, attach: Boolean): DialogDeleteClassBinding {
            return DialogDeleteClassBinding.inflate(input, vg, attach)
        }
    }
}
