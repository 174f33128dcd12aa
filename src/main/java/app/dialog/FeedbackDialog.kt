/*
 * Presents a feedback panel with scrollable text and three actions: close, open online feedback,
 * or open a QQ group. Each link action plays the save sound, records a tracking event, opens its
 * page through PageNavigator with the root view's context, then dismisses allowing state loss. An
 * optional dismissListener hears about every dismissal before the base handling runs.
 */
package app.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import id.DialogQiafanBinding
import todo.hbtyapp.plan.SoundEffects
import todo.hbtyapp.plan.activity.dialog.BaseBindingDialog
import tracking.EventTracker
import util.PageNavigator

open class FeedbackDialog :
    BaseBindingDialog<DialogQiafanBinding>(FeedbackBindingInflater) {
    /**
     * Plain field, so it is lost if the fragment is recreated and must be set again on the new
     * instance.
     */
    var dismissListener: DialogInterface.OnDismissListener? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Lets the text view scroll its own content when the text is longer than the view's
        // height.
        binding.tv.movementMethod = ScrollingMovementMethod()
        binding.close.setOnClickListener { onDismissClick() }
        binding.tvOnlineFeedback.setOnClickListener { onOnlineFeedbackClick(view) }
        binding.tvQqGroup.setOnClickListener { onQqGroupClick(view) }
    }

    override fun onDismiss(dialog: DialogInterface) {
        dismissListener?.onDismiss(dialog)
        super.onDismiss(dialog)
    }

    private fun onDismissClick() {
        this.dismiss()
    }

    private fun onOnlineFeedbackClick(root: View) {
        SoundEffects.playSave()
        EventTracker.track(
            eventId = "my_feedback_online_touch"
        )
        PageNavigator.openOnlineFeedback(root.context)
        this.dismissAllowingStateLoss()
    }

    private fun onQqGroupClick(root: View) {
        SoundEffects.playSave()
        EventTracker.track(
            eventId = "my_feedback_qqgroup_touch"
        )
        PageNavigator.openQqGroup(root.context)
        this.dismissAllowingStateLoss()
    }

    private object FeedbackBindingInflater : (LayoutInflater, ViewGroup?, Boolean) -> DialogQiafanBinding {
        override fun invoke(inflater: LayoutInflater, container: ViewGroup?, attachToParent: Boolean): DialogQiafanBinding {
            return DialogQiafanBinding.inflate(inflater, container, attachToParent)
        }
    }
}
